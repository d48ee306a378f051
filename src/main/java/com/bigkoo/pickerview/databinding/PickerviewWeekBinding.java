/*
 * Binds the pickerview_week layout, whose structure matches the options picker: three WheelView
 * columns options1 to options3 inside an optionspicker LinearLayout under a LinearLayout root. The
 * inflate overloads build the tree and funnel into bind, the only path that constructs the
 * binding.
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

public final class PickerviewWeekBinding implements ViewBinding {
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

    private PickerviewWeekBinding(@NonNull LinearLayout rootView, @NonNull WheelView options1,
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
    public static PickerviewWeekBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no parent layout params and is left detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PickerviewWeekBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflation never attaches on its own; the manual addView below is what honours
        // attachToParent, and it needs a non-null parent.
        View root = inflater.inflate(R.layout.pickerview_week, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PickerviewWeekBinding bind(@NonNull View rootView) {
        int id;
        // The labeled block turns any missing view into a single exit point: a null lookup breaks
        // out with id still holding the ID just searched, skipping the constructor.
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

            // Casting the root demands that the top-level view of pickerview_week be a
            // LinearLayout.
            return new PickerviewWeekBinding((LinearLayout) rootView, options1, options2, options3, optionspicker);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
