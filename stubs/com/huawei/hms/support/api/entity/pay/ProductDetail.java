// Stand-in for Huawei HMS pay's ProductDetail (HMS is not served): empty, as only a list of them is declared.
package com.huawei.hms.support.api.entity.pay;

public class ProductDetail {
}
