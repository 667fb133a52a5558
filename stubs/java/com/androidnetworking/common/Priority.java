// Stand-in for the Fast Android Networking library (com.androidnetworking.common.Priority), written for this app.
package com.androidnetworking.common;

public enum Priority {
    HIGH,
    IMMEDIATE
}
