/*
 * Shows a PDF bundled in the app's assets, named by the "pdfName" intent extra, in the barteksc
 * PDFView widget, and closes with a slide animation on back.
 */
package www.livewireindia.com.livewire.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import www.livewireindia.com.livewire.R;

public class PDFView extends AppCompatActivity {

    //Xml
    com.github.barteksc.pdfviewer.PDFView pdfv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdfview);

        Intent iPDF = getIntent();
        String pdfName = iPDF.getStringExtra("pdfName");

        //Inflate Xml
        pdfv = findViewById(R.id.pdfv);

        // fromAsset looks up the name in the app's assets folder, and load() starts rendering.
        pdfv.fromAsset(pdfName).
                load();
    }

    @Override
    public void onBackPressed()
    {
        try
        {
            // super finishes the activity, and the following calls give that exit the slide
            // animation.
            super.onBackPressed();
            finish();
            overridePendingTransition(R.anim.slide_in2, R.anim.slide_out2);
        }
        catch(Exception e)
        {

        }
    }
}
