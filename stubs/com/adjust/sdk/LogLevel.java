// Stand-in for the Adjust SDK (ad attribution service, not reachable here): the SDK's own log level.
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE,
    SUPRESS
}
