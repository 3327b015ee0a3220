/* Stand-in for the Dianyun streaming SDK (cn.idianyun.streaming): only the members this project calls; see README. */
package cn.idianyun.streaming.listener;

public interface DYSdkListener {
    void onStart();

    /** Playback paused; the argument is the time played so far, in milliseconds. */
    void onPause(long playedMillis);

    boolean onDownloadClick(String url);

    void onStop();
}
