/*
 * Keeps a tally that goes up when the counter area is tapped and down with the minus button, and
 * can be set to any number from a dialog. Every change passes through refreshCount(), which shows
 * the number and writes it under "count" in the "MySP" preferences. onResume() reads that value
 * back, so the tally survives leaving the screen. When the beep box is checked, increment()
 * compares the new count with the three target fields and sounds a short alarm tone for each field
 * that matches.
 */
package com.landania.shiacompanion.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landania.shiacompanion.R;
import com.landania.shiacompanion.activities.NavigationDrawerActivity;
import com.landania.shiacompanion.util.AppUtils;

/**
 * Counter fragment that can beep when the count reaches chosen values
 */
public class CounterFragment extends android.support.v4.app.Fragment implements View.OnClickListener {
    private TextView countView;
    private Button resetButton,
            minusButton;
    /**
     * Starts at 0, but onResume() overwrites it from preferences before the user can interact with
     * the screen.
     */
    private int count = 0;
    private LinearLayout counterLayout;
    private EditText targetEdit1,
            targetEdit2,
            targetEdit3;
    private CheckBox beepCheck;

    /**
     * The Bundle stays empty; the fragment reads no arguments.
     */
    public static CounterFragment newInstance() {
        Bundle args = new Bundle();
        CounterFragment fragment = new CounterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_counter, container, false);
        minusButton = (Button) view.findViewById(R.id.minus_one);
        resetButton = (Button) view.findViewById(R.id.reset_counter);
        countView = (TextView) view.findViewById(R.id.count_counter);
        targetEdit1 = (EditText) view.findViewById(R.id.edit1);
        targetEdit2 = (EditText) view.findViewById(R.id.edit2);
        targetEdit3 = (EditText) view.findViewById(R.id.edit3);
        beepCheck = (CheckBox) view.findViewById(R.id.beep_at);
        // Taps on the minus button, the reset button and the whole counter layout all reach
        // onClick(View), which tells them apart by view id.
        minusButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        counterLayout = (LinearLayout) view.findViewById(R.id.counter_layout);
        counterLayout.setOnClickListener(this);
        // The box is checked before the listener is set, so the listener does not run for this
        // initial state and the target fields keep their visibility from the layout.
        beepCheck.setChecked(true);
        beepCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // INVISIBLE rather than GONE keeps the fields' space, so the layout does not shift
                // when beeping is turned off.
                if (!isChecked) {
                    targetEdit1.setVisibility(View.INVISIBLE);
                    targetEdit2.setVisibility(View.INVISIBLE);
                    targetEdit3.setVisibility(View.INVISIBLE);
                } else {
                    targetEdit1.setVisibility(View.VISIBLE);
                    targetEdit2.setVisibility(View.VISIBLE);
                    targetEdit3.setVisibility(View.VISIBLE);
                }

            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((NavigationDrawerActivity) getActivity()).setToolbarTitle("Counter");
        // The saved count is restored every time onResume() runs, and
        // refreshCount() then writes the same value back.
        count = getActivity().getSharedPreferences("MySP", Context.MODE_PRIVATE).getInt("count", 0);
        refreshCount();
    }

    /**
     * Sets the count to the textview and saves it to {@link SharedPreferences}
     */
    private void refreshCount() {
        countView.setText(String.valueOf(count));
        SharedPreferences.Editor prefsEditor = getActivity().getSharedPreferences("MySP", Context.MODE_PRIVATE).edit();
        prefsEditor.putInt("count", count);
        prefsEditor.apply();
    }

    /**
     * Decrements the count by 1
     */
    public void decrement() {
        // This method never takes the count below 0; at 0 the unchanged value is still shown and
        // saved again.
        if (count > 0)
            count--;
        refreshCount();
    }

    /**
     * sets the count to the provided value
     *
     * @param newCount new value for count
     */
    public void setCount(int newCount) {
        // Any int is taken as it is, with no range check; in this class the only caller is the
        // reset dialog.
        count = newCount;
        refreshCount();
    }

    /**
     * Increments the count by 1
     */
    public void increment() {
        count++;
        refreshCount();
        // The check runs after refreshCount(), so countView already shows the new value. Each
        // field whose text equals the shown count calls playBeep() once, so two fields holding the
        // same target give two beeps.
        if (beepCheck.isChecked()) {
            if (countView.getText().equals(targetEdit1.getText().toString()))
                playBeep();
            if (countView.getText().equals(targetEdit2.getText().toString()))
                playBeep();
            if (countView.getText().equals(targetEdit3.getText().toString()))
                playBeep();
        }
    }

    /**
     * Plays a beep sound using {@link ToneGenerator}
     */
    private void playBeep() {
        // A new generator is created for each beep, at volume 100 of 100 on the alarm stream. The
        // tone lasts 200 ms, and the generator is released after it.
        final ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_ALARM, 100);
        toneG.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 200);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                toneG.release();
            }
        }, 200);
    }

    @Override
    public void onClick(View v) {
        // The whole counter layout acts as the plus button; the other two ids are the minus and
        // reset buttons.
        switch (v.getId()) {
            case R.id.counter_layout:
                increment();
                break;
            case R.id.minus_one:
                decrement();
                break;
            case R.id.reset_counter:
                // set counter to the provided value
                final EditText input = new EditText(getActivity());
                android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(getActivity());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                input.setLayoutParams(lp);
                // Number class input limits the soft keyboard to digits.
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                // Starts at "0", so pressing Reset without typing sets the count to zero.
                input.setText("0");//default
                int padding = AppUtils.dpToPx(getActivity(), 16);
                input.setPadding(padding, padding, padding, padding);
                input.setImeOptions(EditorInfo.IME_ACTION_GO);
                input.requestFocus();
                alert.setView(input);
                alert.setTitle("Reset to ...");

                alert.setPositiveButton("Reset", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {
                            // For example, typing 25 makes setCount(25) show and save 25.
                            setCount(Integer.parseInt(input.getText().toString()));
                        } catch (NumberFormatException e) {
                            // Empty text, or a number too large for an int, throws here; the count
                            // is left unchanged and the dialog still closes.
                            e.printStackTrace();
                        }
                    }
                });

                alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
                alert.show();
                break;
        }


    }
}
