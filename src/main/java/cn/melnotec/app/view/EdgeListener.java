package cn.melnotec.app.view;

/**
 * Told by MyScrollLayout when a swipe goes past its first or last page.
 */
public interface EdgeListener {
    void onEdgeReached();
}
