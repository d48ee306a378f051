// Stand-in for ActionSheet (com.baoyz.actionsheet, not served): a small dialog at the bottom with the given buttons that calls the listener with the index.
package com.baoyz.actionsheet;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;

import androidx.fragment.app.FragmentManager;

public class ActionSheet {

    public interface ActionSheetListener {
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }

    private ActionSheet() {
    }

    /**
     * The fragment manager is ignored here. The library shows the sheet as a fragment through it,
     * while this stub shows a plain AlertDialog anchored to the bottom of the window.
     */
    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context mContext;
        private String mCancelButtonTitle;
        private String[] mOtherButtonTitles = new String[0];
        private boolean mCancelableOnTouchOutside;
        private ActionSheetListener mListener;

        Builder(Context context) {
            mContext = context;
        }

        public Builder setCancelButtonTitle(String title) {
            mCancelButtonTitle = title;
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            mOtherButtonTitles = titles;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            mCancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            mListener = listener;
            return this;
        }

        public ActionSheet show() {
            ActionSheet sheet = new ActionSheet();
            // Stays true unless one of the other buttons was chosen
            boolean[] cancel = {true};
            AlertDialog dialog = new AlertDialog.Builder(mContext)
                    .setItems(mOtherButtonTitles, (d, which) -> {
                        cancel[0] = false;
                        if (mListener != null) mListener.onOtherButtonClick(sheet, which);
                    })
                    .setNegativeButton(mCancelButtonTitle, null)
                    .setOnDismissListener(d -> {
                        if (mListener != null) mListener.onDismiss(sheet, cancel[0]);
                    })
                    .create();
            dialog.setCanceledOnTouchOutside(mCancelableOnTouchOutside);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.show();
            return sheet;
        }
    }
}
