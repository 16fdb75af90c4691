/*
 * Five constants that name categories of error.
 */
package cyriro.com.tr.vwsatis.framework;

public enum ErrorCategory {
    BUSINESS, CONFIRMATION, SERVERFAILED, GENERAL, FORCE_UPDATE;
}
