// Stand-in for Google Fit's data.Session (play-services-fitness is not served): LogView only declares a field of it.
package com.google.android.gms.fitness.data;

public class Session {
}
