// Stand-in for the Baidu ad SDK's failure reason: only named in callbacks.
package com.baidu;

public class FailReason {
}
