/*
 * Converts a number typed in one unit into bytes, KB, MB, GB, TB and PB using powers of 1024,
 * showing each result in its own TextView. The source unit is a string stored in the default
 * SharedPreferences under "convertFrom". onCreateView reads it to set the unit label, and the text
 * watcher reads it again on every edit. Tapping the unit row opens a dialog of six image options.
 * Picking one clears every check mark, saves that option's tag as the new unit, reruns the watcher
 * on the current text, updates the label and closes the dialog. getVal trims the 20-digit
 * formatted results.
 */
package com.galrovex.byteconverter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.regex.Pattern;

public class ConverterFragment extends Fragment {
    /**
     * Set in onCreateView and used by the helper methods. valueWatcher is kept so
     * checkConvertFromItem can rerun the conversion without the text changing.
     */
    Context context;
    SharedPreferences myPreferences;
    TextView ansB,ansKb,ansMb,ansGb,ansTb,ansPb,convertFromText;
    EditText value;
    TextWatcher valueWatcher;

    /**
     * Each factor is 1024 raised to the unit's power, e.g. gigabyteFactor is 1,073,741,824 bytes.
     * Doubles keep the petabyte factor (about 1.126e15) exact.
     */
    final double kilobyteFactor = 1024.0;
    final double megabyteFactor = 1024.0 * 1024.0;
    final double gigabyteFactor = 1024.0 * 1024.0 * 1024.0;
    final double terabyteFactor = 1024.0 * 1024.0 * 1024.0 * 1024.0;
    final double petabyteFactor = 1024.0 * 1024.0 * 1024.0 * 1024.0 * 1024.0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the framework adds it to
        // the container.
        final View view = inflater.inflate(R.layout.converter_fragment, container, false);
        context = view.getContext();
        myPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        LinearLayout convertFrom = (LinearLayout)view.findViewById(R.id.convertFromEdit);
        value = (EditText)view.findViewById(R.id.value);
        ansB = (TextView)view.findViewById(R.id.ansB);
        ansKb = (TextView)view.findViewById(R.id.ansKb);
        ansMb = (TextView)view.findViewById(R.id.ansMb);
        ansGb = (TextView)view.findViewById(R.id.ansGb);
        ansTb = (TextView)view.findViewById(R.id.ansTb);
        ansPb = (TextView)view.findViewById(R.id.ansPb);
        convertFromText = (TextView)view.findViewById(R.id.convertFromText);

        // "Bytes" is the default until a unit has been picked and committed.
        String selectedItem = myPreferences.getString("convertFrom", "Bytes");
        convertFromText.setText(selectedItem);

        value.addTextChangedListener(valueWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                   // An empty field leaves the previous answers on screen rather than clearing
                   // them.
                   if(s.length() != 0){
                       // The whole field must parse as a double. A partial number such as "."
                       // skips the update, as clearing the field does.
                       double val;
                       try {
                           val = Double.parseDouble(String.valueOf(s));
                       } catch (NumberFormatException e) {
                           return;
                       }
                       double b,k,m,g,t,p;
                       // The unit is read on every edit, and checkConvertFromItem runs this again
                       // when the unit changes.
                       String selectedItem = myPreferences.getString("convertFrom", "Bytes");

                       // Each branch scales val into all six units. For example, "KB Kilo Bytes"
                       // with 2048 gives b = 2,097,152, k = 2048, m = 2, g = 0.001953125, and so
                       // on down by 1024 each step.
                       if(selectedItem.equals("Bytes")){
                          b = val;
                          k = val / kilobyteFactor;
                          m = val / (kilobyteFactor * kilobyteFactor);
                          g = val / (kilobyteFactor * kilobyteFactor * kilobyteFactor);
                          t = val / (kilobyteFactor * kilobyteFactor * kilobyteFactor * kilobyteFactor);
                          p = val / (kilobyteFactor * kilobyteFactor * kilobyteFactor * kilobyteFactor * kilobyteFactor);
                       }
                       else if(selectedItem.equals("KB Kilo Bytes")){
                           b = val * kilobyteFactor;
                           k = val;
                           m = val / kilobyteFactor;
                           g = val / (kilobyteFactor * kilobyteFactor);
                           t = val / (kilobyteFactor * kilobyteFactor * kilobyteFactor);
                           p = val / (kilobyteFactor * kilobyteFactor * kilobyteFactor * kilobyteFactor);
                       }
                       else if(selectedItem.equals("MB Mega Bytes")){
                           b = val * megabyteFactor;
                           k = val * kilobyteFactor;
                           m = val;
                           g = val / kilobyteFactor;
                           t = val / (kilobyteFactor * kilobyteFactor);
                           p = val / (kilobyteFactor * kilobyteFactor * kilobyteFactor);
                       }
                       else if(selectedItem.equals("GB Giga Bytes")){
                           b = val * gigabyteFactor;
                           k = val * megabyteFactor;
                           m = val * kilobyteFactor;
                           g = val;
                           t = val / kilobyteFactor;
                           p = val / (kilobyteFactor * kilobyteFactor);
                       }
                       else if(selectedItem.equals("TB Tera Bytes")){
                           b = val * terabyteFactor;
                           k = val * gigabyteFactor;
                           m = val * megabyteFactor;
                           g = val * kilobyteFactor;
                           t = val;
                           p = val / (kilobyteFactor);
                       }
                       else{
                           b = val * petabyteFactor;
                           k = val * terabyteFactor;
                           m = val * gigabyteFactor;
                           g = val * megabyteFactor;
                           t = val * kilobyteFactor;
                           p = val;
                       }



                       // The pattern groups thousands and always prints exactly 20 fraction
                       // digits, using the default locale's symbols. A value below 1e-20, such as
                       // a small byte count shown in PB, can round to all zeros, which getVal
                       // reduces to "0".
                       DecimalFormat decimalFormat = new DecimalFormat("#,##0.00000000000000000000");
                       ansB.setText(getVal(decimalFormat.format(b)));
                       ansKb.setText(getVal(decimalFormat.format(k)));
                       ansMb.setText(getVal(decimalFormat.format(m)));
                       ansGb.setText(getVal(decimalFormat.format(g)));
                       ansTb.setText(getVal(decimalFormat.format(t)));
                       ansPb.setText(getVal(decimalFormat.format(p)));
                   }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // The row opens a fresh dialog on each tap. Its option views exist only inside that
        // dialog's layout.
        convertFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                try {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    LayoutInflater inflater = getLayoutInflater();
                    // The parent is null because AlertDialog supplies its own container for the
                    // view passed to setView.
                    final View dialogView = inflater.inflate(R.layout.popup_convert_from, null);
                    final ImageView byteImg = (ImageView)dialogView.findViewById(R.id.byteimg);
                    final ImageView kilobyte = (ImageView)dialogView.findViewById(R.id.kilobyte);
                    final ImageView megabyte = (ImageView)dialogView.findViewById(R.id.megabyte);
                    final ImageView gigabyte = (ImageView)dialogView.findViewById(R.id.gigabyte);
                    final ImageView terabyte = (ImageView)dialogView.findViewById(R.id.terabyte);
                    final ImageView petabyte = (ImageView)dialogView.findViewById(R.id.petabyte);

                    // Only the option whose tag equals the stored unit gets the check drawable. If
                    // no option carries that tag, img is null, and the exception is caught below,
                    // so the dialog does not open.
                    String selectedItem = myPreferences.getString("convertFrom", "Bytes");
                    ImageView img = (ImageView)dialogView.findViewWithTag(selectedItem);
                    img.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.check));

                    byteImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            convertFromItemClick(dialogView, byteImg);
                        }
                    });
                    kilobyte.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            convertFromItemClick(dialogView,kilobyte);
                        }
                    });
                    megabyte.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            convertFromItemClick(dialogView,megabyte);
                        }
                    });
                    gigabyte.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            convertFromItemClick(dialogView,gigabyte);
                        }
                    });
                    terabyte.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            convertFromItemClick(dialogView,terabyte);
                        }
                    });
                    petabyte.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            convertFromItemClick(dialogView,petabyte);
                        }
                    });

                    // With cancelable off, back presses and outside taps do not dismiss the
                    // dialog. It closes only through closeImg, either tapped directly or clicked
                    // by checkConvertFromItem after a selection.
                    builder.setCancelable(false);
                    builder.setView(dialogView);
                    ImageView closeImg = (ImageView)dialogView.findViewById(R.id.closeImg);
                    // The dialog is created before the close listener is attached so the listener
                    // can capture it as a final local.
                    final AlertDialog dialog = builder.create();
                    closeImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.cancel();
                        }
                    });
                    dialog.show();

                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        return view;
    }


    /**
     * Looks the six options up again in the given dialog view, because the click listeners hold
     * only the dialog view and the tapped option. Unchecking all of them before checking the
     * chosen one matters: reversing the order would clear the new check mark as well.
     */
    public void convertFromItemClick(View dialogView, final ImageView imageView){
        ImageView byteImg = (ImageView)dialogView.findViewById(R.id.byteimg);
        ImageView kilobyte = (ImageView)dialogView.findViewById(R.id.kilobyte);
        ImageView megabyte = (ImageView)dialogView.findViewById(R.id.megabyte);
        ImageView gigabyte = (ImageView)dialogView.findViewById(R.id.gigabyte);
        ImageView terabyte = (ImageView)dialogView.findViewById(R.id.terabyte);
        ImageView petabyte = (ImageView)dialogView.findViewById(R.id.petabyte);

        uncheckConvertFromItem(byteImg);
        uncheckConvertFromItem(kilobyte);
        uncheckConvertFromItem(megabyte);
        uncheckConvertFromItem(gigabyte);
        uncheckConvertFromItem(terabyte);
        uncheckConvertFromItem(petabyte);
        checkConvertFromItem(imageView,dialogView);

    }


    /**
     * Shows the empty check drawable. This only changes what is shown; no preference is touched.
     */
    public void uncheckConvertFromItem(ImageView imageView){
        imageView.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.uncheck));
    }

    /**
     * Saves the option's tag as the unit, reconverts the current field text with it, updates the
     * label, and closes the dialog. The commit must come before the watcher call, because the
     * watcher reads the unit from preferences.
     */
    public void checkConvertFromItem(ImageView imageView, View dialogView){
        imageView.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.check));
        SharedPreferences.Editor myEditor = myPreferences.edit();
        myEditor.putString("convertFrom", imageView.getTag().toString());
        // commit() writes before returning, so converting the current text again uses the new unit.
        myEditor.commit();
        // Only the text argument matters to onTextChanged; the position arguments are ignored. An
        // empty or unparsable field leaves the answers as they were.
        valueWatcher.onTextChanged(value.getText(), 0, 0, value.length());
        convertFromText.setText(imageView.getTag().toString());

        ImageView closeImg = (ImageView)dialogView.findViewById(R.id.closeImg);
        // Clicking the close image fires its listener, which cancels the dialog. That listener is
        // the only place holding the dialog reference.
        closeImg.callOnClick();
    }

    // Strips trailing zeros and a dangling decimal point from the formatted number
    public String getVal(String s){
        // The format pattern always prints a fraction, so only zeros after the point are stripped,
        // e.g. "1,024.000…" becomes "1,024." and then "1,024". A pattern without fraction digits
        // would turn "100" into "1".
        String point = String.valueOf(DecimalFormatSymbols.getInstance().getDecimalSeparator());
        // Pattern.quote is needed because a "." separator would otherwise match any character in
        // the regex. The separator comes from the same default locale that DecimalFormat uses, so
        // both agree on which character to strip.
        return s.replaceAll("0*$", "").replaceAll(Pattern.quote(point) + "$", "");
    }
}
