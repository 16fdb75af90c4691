/*
 * Four modes that choose how the progress overlay blocks the screen.
 */
package cyriro.com.tr.vwsatis.framework;

public enum BlockUI
{
    NONE, CONTENT, CONTENT_NOT_READY, WINDOW;
}
