/*
 * Builder gathers the choice titles, cancel text and touch-outside flag into the fragment's
 * arguments and hands the listener straight to the field; show then adds the sheet under the tag
 * "actionSheet". onCreateDialog rebuilds the buttons from those arguments, one per title plus a
 * final cancel button, in a full-width window pinned to the bottom. isCancel starts true and only
 * a choice clears it, so onDismiss, which runs however the dialog closes, reports whether a choice
 * was made.
 */
package cn.melnotec.app.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.melnotec.app.homework.R;

/**
 * A menu that rises from the bottom of the screen: one button per choice and a cancel button
 * under them. A choice tells the listener its index (0 for the first) and closes the menu; every
 * close tells onDismiss whether it was a cancel (cancel button, back, or a tap outside).
 */
public class ActionSheet extends DialogFragment {

    public interface ActionSheetListener {
        void onOtherButtonClick(ActionSheet actionSheet, int index);

        void onDismiss(ActionSheet actionSheet, boolean isCancel);
    }

    /**
     * Set only by Builder.show and not kept in the arguments; every call on it is null-checked.
     */
    private ActionSheetListener listener;
    /**
     * Stays true unless a choice button is pressed before dismissal.
     */
    private boolean isCancel = true;

    /**
     * The context is not used; only the fragment manager reaches the builder.
     */
    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(fragmentManager);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        Dialog dialog = new Dialog(getActivity(), R.style.ActionSheetStyleIOS7);
        LinearLayout box = new LinearLayout(getActivity());
        box.setOrientation(LinearLayout.VERTICAL);
        String[] titles = args.getStringArray("titles");
        // Runs one step past the titles: index titles.length is the cancel button, so with two
        // titles indexes 0 and 1 are choices and 2 cancels.
        for (int i = 0; i <= titles.length; i++) {
            final int index = i;
            Button button = new Button(getActivity());
            // Without setCancelButtonTitle the "cancel" key is absent and the button's text is
            // null.
            button.setText(i < titles.length ? titles[i] : args.getString("cancel"));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (index < titles.length) {
                        // Cleared before dismiss, because dismiss leads to onDismiss, which reads
                        // it.
                        isCancel = false;
                        if (listener != null) {
                            listener.onOtherButtonClick(ActionSheet.this, index);
                        }
                    }
                    dismiss();
                }
            });
            box.addView(button);
        }
        dialog.setContentView(box);
        // An unset flag reads as false, so the sheet then stays open on outside taps.
        dialog.setCanceledOnTouchOutside(args.getBoolean("cancelableOnTouchOutside"));
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss(this, isCancel);
        }
    }

    public static class Builder {
        private final FragmentManager fragmentManager;
        private final Bundle args = new Bundle();
        private ActionSheetListener listener;

        private Builder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
            // An empty default lets a sheet with only a cancel button build without a null array.
            args.putStringArray("titles", new String[0]);
        }

        public Builder setCancelButtonTitle(String title) {
            args.putString("cancel", title);
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            args.putStringArray("titles", titles);
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            args.putBoolean("cancelableOnTouchOutside", cancelable);
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            this.listener = listener;
            return this;
        }

        public void show() {
            ActionSheet sheet = new ActionSheet();
            sheet.setArguments(args);
            sheet.listener = listener;
            sheet.show(fragmentManager, "actionSheet");
        }
    }
}
