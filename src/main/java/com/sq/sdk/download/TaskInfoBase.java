/*
 * Empty Serializable type that startNewTask hands to each new task.
 */
package com.sq.sdk.download;

import java.io.Serializable;

public class TaskInfoBase implements Serializable {
}
