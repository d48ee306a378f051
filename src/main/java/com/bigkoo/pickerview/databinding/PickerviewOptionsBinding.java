/*
 * Binds the pickerview_options layout to typed view references. inflate builds the view tree and
 * passes its root to bind, which looks up three WheelView children and an inner LinearLayout by ID
 * and throws if any is absent; the resulting object exposes them as final fields.
 */
package com.bigkoo.pickerview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.bigkoo.pickerview.R;
import com.bigkoo.pickerview.lib.WheelView;

public final class PickerviewOptionsBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final WheelView options1;

    @NonNull
    public final WheelView options2;

    @NonNull
    public final WheelView options3;

    @NonNull
    public final LinearLayout optionspicker;

    /**
     * Private so instances only come from bind, once every view has been found non-null.
     */
    private PickerviewOptionsBinding(@NonNull LinearLayout rootView, @NonNull WheelView options1,
            @NonNull WheelView options2, @NonNull WheelView options3,
            @NonNull LinearLayout optionspicker) {
        this.rootView = rootView;
        this.options1 = options1;
        this.options2 = options2;
        this.options3 = options3;
        this.optionspicker = optionspicker;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PickerviewOptionsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PickerviewOptionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // parent supplies layout params while attachToRoot stays false; attaching happens by hand
        // below, so attachToParent true with a null parent throws at addView.
        View root = inflater.inflate(R.layout.pickerview_options, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PickerviewOptionsBinding bind(@NonNull View rootView) {
        int id;
        // Each step stores its ID in id before searching, so the first null lookup breaks out with
        // id naming that view; if several are missing, only the earliest in this order is
        // reported.
        missingId: {
            id = R.id.options1;
            WheelView options1 = rootView.findViewById(id);
            if (options1 == null) {
                break missingId;
            }

            id = R.id.options2;
            WheelView options2 = rootView.findViewById(id);
            if (options2 == null) {
                break missingId;
            }

            id = R.id.options3;
            WheelView options3 = rootView.findViewById(id);
            if (options3 == null) {
                break missingId;
            }

            id = R.id.optionspicker;
            LinearLayout optionspicker = rootView.findViewById(id);
            if (optionspicker == null) {
                break missingId;
            }

            return new PickerviewOptionsBinding((LinearLayout) rootView, options1, options2, options3, optionspicker);
        }
        // getResourceName yields the package:id/name form, so a missing options3 gives a message
        // ending in :id/options3.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
