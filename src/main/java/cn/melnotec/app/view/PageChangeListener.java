package cn.melnotec.app.view;

/**
 * Told by MyScrollLayout which page it has settled on.
 */
public interface PageChangeListener {
    void onPageChanged(int page);
}
