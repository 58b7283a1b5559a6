// Stand-in for the maker's promotion/xmlparser library: the rate dialog shown on back from the home
// screen until the user has rated. Rating stores APP_RATE: 4-5 stars open the store page, fewer the
// feedback form. "Exit" closes the dialog and its activity without rating.
package exitdialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import belbenor.cutout.photoeditor.R;
import config.ConfigStore;
import net.fenvaro.android.xmlparser.feedback.FeedbackActivity;

public class RateDialogFragment extends DialogFragment {

    public static final String TAG = RateDialogFragment.class.getCanonicalName();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_rate_promo, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        final RatingBar ratingBar = view.findViewById(R.id.rate_stars_promo);
        final View rate = view.findViewById(R.id.rate_button_promo);
        rate.setEnabled(ratingBar.getRating() > 0);
        ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> rate.setEnabled(rating > 0));
        rate.setOnClickListener(v -> {
            PreferenceManager.getDefaultSharedPreferences(requireContext()).edit().putBoolean("APP_RATE", true).apply();
            if (ratingBar.getRating() >= 4) {
                ConfigStore.openStore(requireActivity(), requireContext().getPackageName(), "");
            } else {
                startActivity(new Intent(requireContext(), FeedbackActivity.class).putExtra("ui_mode", 1));
            }
            dismiss();
        });
        view.findViewById(R.id.rate_exit_promo).setOnClickListener(v -> {
            dismiss();
            requireActivity().finish();
        });
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }
}
