/*
 * Maps a feedback question onto a SeekBar. bind reads min, max, resolution, choices and an
 * optional event-length range from the question config, sizes the bar, and restores or seeds the
 * answer. It also installs a listener that shows the raw value while dragging and, on release,
 * snaps it to the nearest resolution step, moves the thumb there and saves it. onResize draws tick
 * marks and labels once the bar has been measured. setEvent must be called before bind for the
 * event-length range to apply.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selbero.azimov.Dimens;
import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.ResourceIds3;
import com.selbero.azimov.StringIds;
import com.selbero.azimov.agenda.AnswerUtils;
import com.selbero.azimov.agenda.ParseUtils;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.contracts.FeedbackHost;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.FeedbackQuestion;
import com.selbero.azimov.model.ThemeUtils;
import com.selbero.azimov.model.ViewUtils;
import com.selbero.azimov.model.userdata.FavoriteSync;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A view for presenting a feedback UI feature that uses a slider.
 *
 */
public class SliderFeedbackView extends FeedbackQuestionView implements FeedbackHost,
        AzimovLinearLayout.SizeChangedListener {

    /** The seek bar. */
    private SeekBar seekBar;

    /** The value text. */
    private TextView valueText;

    /**
     * Bar positions run from 0 to maxValue - minValue, and each position is worth scale in value.
     */
    private double minValue, maxValue;

    /**
     * scale is the value of one bar position, and resolution is the step that chosen values snap
     * to. Both become 1 when choice labels are used, though a configured resolution replaces that
     * 1.
     */
    private double scale, resolution;

    /**
     * True when each bar position has a choice name, which is shown instead of a number.
     */
    private boolean useLabels;

    /**
     * True when every choice has a key, so the key rather than the number is saved and restored.
     */
    private boolean indexedChoices;

    /**
     * Both arrays are indexed by value (choice index plus minValue), not by bar position.
     */
    private SparseArray<String> labels;

    private SparseArray<String> keys;

    private Event event;

    public SliderFeedbackView(Context context) {
        super(context);

        //Basic seekbar configuration.
        minValue = 0;
        maxValue = 0;
        resolution = 0.25d;
        scale = 0.05d;
        labels = new SparseArray<String>();
        keys = new SparseArray<String>();
    }

    /**
     * Format the value, make sure the text is right.
     *
     * @param valueText the value text
     * @param value the value
     */
    private void formatValue(TextView valueText, double value) {
        String valueString;
        if (useLabels) {
            // The value is truncated to an int, so 2.75 shows the label for 2. A missing or empty
            // label leaves the text as it was.
            valueString = labels.get((int) value);
        } else {
            // Numbers show with two decimals in the default locale, e.g. 0.35 becomes "0.35".
            valueString = String.format("%.2f", value);
        }
        if (!TextUtils.isEmpty(valueString)) {
            valueText.setText(valueString);
        }
    }

    /** Apply the value. */
    private void applyValue(SeekBar seekBar, TextView valueText, final String value, double scale) {
        // An unparseable string leaves both the text and the thumb unchanged.
        Double newValue = ParseUtils.parseDouble(value, null);
        if (newValue != null) {
            // The text is set before clamping, so an out-of-range saved value shows as written
            // while the thumb sits at the nearest end.
            formatValue(valueText, newValue);
            newValue = newValue > maxValue ? maxValue : newValue < minValue ? minValue : newValue;
            // Converts a value to a position: with min 0 and scale 0.05, a value of 0.5 gives
            // position 10.
            seekBar.setProgress((int) Math.round((newValue - minValue) / scale));
        }
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    /**
     * Get the value for a particular index.
     *
     * @param index the index, expected to be within boundaries
     * @return the value per resolution
     */
    private double valueForIndex(int index) {
        // Snaps a slider position to the nearest multiple of resolution. The target here is
        // minValue + index * scale. E.g. min 0, scale 0.05, resolution 0.25: index 7 gives target 0.35,
        // which steps up to 0.5, and then 0.25 is chosen because 0.1 < 0.15.
        double targetValue = minValue + index * scale;
        double val = minValue;
        while (val < targetValue) {
            val += resolution;
        }
        // If stepping overshoots the value at the last position (minValue + max * scale), the
        // result falls back one resolution step so it stays inside the bar.
        if (val > minValue + ((double) seekBar.getMax()) * scale) {
            return val - resolution;
        }

        // lower is the step below val, floored at minValue. Ties go to val, so index 0 returns
        // minValue.
        double lower = Math.max(minValue, val - resolution);
        return targetValue - lower < val - targetValue ? lower : val;
    }

    @Override
    public void onResize() {
        // This local labels shadows the field, so the field is reached through
        // SliderFeedbackView.this.labels below.
        final RelativeLayout ticks = (RelativeLayout) findViewById(ResourceIds2.sliderTicks);
        final RelativeLayout labels = (RelativeLayout) findViewById(ResourceIds2.sliderLabels);

        //If these views are not populated yet.
        if (ticks.getChildCount() == 0) {
            // Ticks are built only while the container is empty, so repeated resizes draw them
            // once. Posting defers the work until the bar has a measured width.
            ticks.post(new Runnable() {
                @Override
                public void run() {
                    int thumbWidth = ViewUtils.getThumbWidth(getContext(), seekBar);
                    // Half the thumb width pads both sides so the ticks line up with the range the
                    // thumb centre can travel.
                    int thumbPadding = thumbWidth / 2;
                    ticks.setPadding(thumbPadding, 0, thumbPadding, 0);

                    int seekBarWidth = seekBar.getMeasuredWidth() - thumbWidth;
                    int seekMax = seekBar.getMax();
                    // For example, a 400 px track with 20 positions places ticks 20 px apart.
                    double distanceBetweenTicks = (seekBarWidth / (double) seekMax);

                    //Locations of major ticks
                    double resTickRatio = resolution / scale;

                    ThemeUtils.ColorBuilder color = ThemeUtils.ColorBuilder.from(getContext());
                    color.setColorRes(StringIds.colorNotch);
                    Integer tickColor = color.build();
                    // Positions divisible by resolution / scale get a 5 dp tall major tick and the
                    // others a 1 px mark. A ratio of 5 makes every fifth tick major.
                    for (int i = 0; i <= seekMax; i++) {
                        View tickView = new View(getContext());
                        if (tickColor != null) tickView.setBackgroundColor(tickColor);
                        RelativeLayout.LayoutParams tickLayoutParams = new RelativeLayout.LayoutParams(1,
                                i % resTickRatio == 0
                                ? UiUtils.dp(5)
                                : 1);

                        // On top of its i * distance offset, the first tick is shifted right by
                        // half a thumb and the last tick left by half a thumb.
                        int margin = i == 0 ? thumbPadding : i == seekMax ? -thumbWidth / 2 : 0;

                        tickLayoutParams.setMargins(margin + (int) (i * distanceBetweenTicks), 0, 0, 0);
                        ticks.addView(tickView, tickLayoutParams);
                    }

                    // Right edge of the last placed label, used to drop labels that would overlap
                    // it.
                    int lastRight = -1;
                    for (int i = 0; i <= seekMax; i++) {
                        if (i % resTickRatio == 0) {
                            TextView labelText = new AzimovTextView(getContext());
                            if (tickColor != null) labelText.setTextColor(tickColor);

                            labelText.setTextSize(ThemeUtils.getSizeOrDefault("feedback_slider_notches_text_size",
                                    Dimens.notchTextSize));

                            String valueString;
                            if (useLabels) {
                                // With labels, the position is snapped through valueForIndex and
                                // the label for that value is looked up. Positions with no label
                                // at that value are skipped.
                                double versionValue = valueForIndex(i);
                                valueString = SliderFeedbackView.this.labels.get((int) versionValue);
                            } else {
                                valueString = String.valueOf(minValue + i * scale);
                            }

                            if (valueString != null) {
                                labelText.setText(valueString);

                                float lWidth = labelText.getPaint().measureText(valueString);

                                RelativeLayout.LayoutParams labelLayoutParams = new RelativeLayout.LayoutParams(
                                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                                        RelativeLayout.LayoutParams.WRAP_CONTENT);

                                int marginLeft;
                                // The last label ends at its tick, middle labels are centred on
                                // theirs, and the first starts at the left edge.
                                if (i == seekMax) {
                                    marginLeft = (int) (thumbPadding + i * distanceBetweenTicks - lWidth);
                                } else if (i > 0) {
                                    marginLeft = (int) (thumbPadding + i * distanceBetweenTicks - lWidth / 2);
                                } else {
                                    marginLeft = 0;
                                }

                                //Make sure the text doesn't overlap.
                                if (marginLeft > lastRight) {
                                    // A label is added only if it starts to the right of the
                                    // previous label's end. Skipped labels do not move lastRight.
                                    labelLayoutParams.setMargins(marginLeft, 0, 0, 0);
                                    labels.addView(labelText, labelLayoutParams);
                                    lastRight = (int) (marginLeft + lWidth);
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public boolean isFeedbackEmpty() {
        return seekBar.getProgress() > -1;
    }

    @Override
    public void bind(FeedbackQuestion question, final FavoriteSync answer, final JSONArray savedAnswer) {
        super.bind(question, answer, savedAnswer);

        //Inflate the interface for the slider.
        LayoutInflater.from(getContext()).inflate(ResourceIds3.layoutSlider, this);

        //Bind the widgets.
        valueText = (TextView) findViewById(ResourceIds2.sliderValue);
        seekBar = (SeekBar) findViewById(ResourceIds2.sliderSeekBar);

        //Read the question configuration.
        JSONObject config = question.getConfig();

        // optInt returns 0 for a missing key, so only positive min and max values override the
        // defaults of 0.
        int minQuestionValue = config.optInt("min");
        if (minQuestionValue > 0) minValue = minQuestionValue;
        int maxQuestionValue = config.optInt("max");
        if (maxQuestionValue > 0) maxValue = maxQuestionValue;

        int timeRange = (Integer) config.optInt("time_range");
        // Uses the event set through setEvent; without it, the configured max stays. The range
        // becomes the event length in minutes, divided into steps of 60 * resolution minutes, each
        // worth resolution / scale positions, with a floor of resolution / scale.
        if (timeRange == 1 && event != null) {
            long durationMillis = event.getDurationMillis();
            //Get minutes of event
            int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(durationMillis);
            //Range covers the event length, but at least one resolution step.
            maxValue = (int) Math.max(resolution * 1.0 / scale,
                    (minutes / (int) (60.0f * resolution)) * (int) (resolution / scale));
            minValue = 0;
        }

        //Map each choice's label and key to its slider position.
        JSONArray choices = config.optJSONArray("choices");
        // Every entry must be an object with "name"; "key" may be missing.
        for (int i = 0; choices != null && i < choices.length(); i++) {
            JSONObject choice = choices.optJSONObject(i);
            String name = choice.optString("name");
            String key = choice.optString("key", null);
            // With min 1, the choices map to values 1, 2, 3 and so on. A choice without "key" gets
            // a label but no key.
            labels.put((int) (i + minValue), name);
            if (key != null) keys.put((int) (i + minValue), key);
        }

        if (choices != null) {
            //If there is labels for each number in this range, they are used
            //rather than the default number labels. this also forces the slider
            //to use an increment and resolution value of 1.
            if (labels.size() > 0 && labels.size() == choices.length()) {
                // Labels force scale and resolution to 1, so each bar position is one choice.
                useLabels = true;
                scale = 1f;
                resolution = 1f;
            }

            //If this question is multiple choice and values are assigned, associate the
            //value field with the choice keys.
            indexedChoices = keys.size() > 0 && keys.size() == choices.length();
        }

        //If the resolution options are set, use them instead of the default.
        if (!Double.isNaN(config.optDouble("resolution"))) {
            // optDouble returns NaN for a missing key. Because this runs after the label check, a
            // configured resolution also overrides the 1 set for labels.
            resolution = config.optDouble("resolution");
        }

        // Shows minValue until a saved value or a drag replaces it.
        formatValue(valueText, minValue);
        // For example, min 1 and max 5 give positions 0 to 4.
        seekBar.setMax((int) (maxValue - minValue));

        String saved = AnswerUtils.firstAnswer(savedAnswer);
        if (TextUtils.isEmpty(saved)) {
            // valueForIndex(0) yields minValue here, so a first-time answer is seeded at the
            // minimum (or its key). It is saved without calling propagateFeedbackChange.
            double defaultValue = valueForIndex(0);
            String update = indexedChoices
                    ? keys.get((int) defaultValue)
                    : Double.toString(defaultValue);
            JSONArray newAnswer = new JSONArray();
            newAnswer.put(update);
            answer.setAnswer(newAnswer);
            answer.save();
        } else {
            // A saved key is turned back into its value by reverse lookup, e.g. key "b" stored at
            // value 2 becomes "2". An unknown key is passed on unchanged, and applyValue ignores
            // it if it does not parse.
            if (indexedChoices) {
                for (int i = 0; i < keys.size(); i++) {
                    if (saved.equals(keys.valueAt(i))) {
                        saved = Integer.toString(keys.keyAt(i));
                        break;
                    }
                }
            }
            // The seek bar listener is not attached yet, so moving the thumb here does not reach
            // updateLabel.
            applyValue(seekBar, valueText, saved, scale);
        }

        //Listen for changes on various layouts.
        AzimovLinearLayout linearLayout =
                (AzimovLinearLayout) findViewById(ResourceIds2.sliderLayout);
        // Size changes of this layout call onResize, which draws the ticks.
        linearLayout.setOnSizeChangedListener(this);

        //Create the value when the seekbar is adjusted.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            private void updateLabel(int progress) {
                double selected;
                if (useLabels) {
                    selected = valueForIndex(progress);
                } else {
                    // BigDecimal keeps the product exact: position 7 with scale 0.05 gives 0.35
                    // rather than a nearby binary fraction. While dragging, the label shows this
                    // unsnapped value.
                    BigDecimal index = BigDecimal.valueOf(progress);
                    BigDecimal scale = BigDecimal.valueOf(SliderFeedbackView.this.scale);
                    selected = (index.multiply(scale)).doubleValue() + minValue;
                }

                formatValue(valueText, selected);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setFeedbackVisible(false);

                int progress = seekBar.getProgress();
                // Snaps on release: with min 0, scale 0.05 and resolution 0.25, position 7 becomes
                // 0.25 and the thumb moves to position 5.
                double val = valueForIndex(progress);
                String value = String.valueOf(val);
                applyValue(seekBar, valueText, value, scale);

                // With keyed choices, the stored answer is the key at that value; otherwise it is
                // the number as a string, such as "0.25".
                String pub = indexedChoices ? keys.get((int) val) : value;
                JSONArray newVal = new JSONArray();
                newVal.put(pub);

                SliderFeedbackView.this.answer.setAnswer(newVal);
                SliderFeedbackView.this.answer.save();
                propagateFeedbackChange(true, SliderFeedbackView.this.answer.getAnswer());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateLabel(progress);
            }
        });
    }

}
