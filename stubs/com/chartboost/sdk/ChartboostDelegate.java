// Stand-in for Chartboost's delegate: the SDK calls the did/should methods that a subclass writes.
package com.chartboost.sdk;

public abstract class ChartboostDelegate {
}
