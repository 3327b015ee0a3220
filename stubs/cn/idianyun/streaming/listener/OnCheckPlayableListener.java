/* Stand-in for the Dianyun streaming SDK (cn.idianyun.streaming): only the members this project calls; see README. */
package cn.idianyun.streaming.listener;

public interface OnCheckPlayableListener {
    void onCheckPlayable(boolean playable);
}
