/*
 * Displays a PDF named by the intent extras file_name, file_path and path_type, and keeps a copy
 * in the LIVEWIRE folder of external storage. onCreate picks the local name and shows the stored
 * copy when it exists. Otherwise it downloads the file first when online, or only reports that
 * there is no connection. The download runs on an AsyncTask that writes straight into the final
 * file, shows the progress dialog while it runs, and at the end either opens the PDF or reports
 * failure. The PDF is drawn by the PDFView of the pdfviewer library.
 */
package www.livewireindia.com.livewire.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Locale;

import www.livewireindia.com.livewire.R;
import www.livewireindia.com.livewire.helpers.CheckNetwork;

public class ViewPDF extends AppCompatActivity {

    //Declaration
    Typeface customfont;
    /**
     * Both come from the intent; file_name is also the toolbar title.
     */
    String file_name, file_path;

    //Xml
    LinearLayout lay_pdf;
    ImageView db_iv1;
    LinearLayout db_back;
    TextView tb_tv1;
    com.github.barteksc.pdfviewer.PDFView pdfv;

    //Progress bar
    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLocale();
        setContentView(R.layout.activity_view_pdf);

        customfont= Typeface.createFromAsset(getAssets(),"fonts/Roboto-Regular.ttf");

        //Progressbar start
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressbar);
        // Not cancellable, so it stays until the download ends or the activity is destroyed.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        lay_pdf = findViewById(R.id.lay_pdf);

        db_back = findViewById(R.id.db_back);
        db_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try
                {
                    finish();
                    overridePendingTransition(R.anim.slide_in2, R.anim.slide_out2);
                }
                catch (Exception e){

                }
            }
        });

        db_iv1 = findViewById(R.id.db_iv1);

        tb_tv1 = findViewById(R.id.tb_tv1);
        tb_tv1.setTypeface(customfont);

        pdfv = findViewById(R.id.pdfv);

        //Header resize
        setheader();

        Intent i = getIntent();
        file_name = i.getStringExtra("file_name");
        file_path = i.getStringExtra("file_path");

        // The title stays file_name even when the copy is stored under another name.
        tb_tv1.setText(file_name);

        // The local copy is shown when it exists; otherwise file_path is downloaded to that name
        // first, so the next visit finds it. With path_type "1" (day-wise curriculum) file_name is
        // a software's name, which several documents share: the copy takes file_path's name.
        String local_name = "1".equals(i.getStringExtra("path_type")) ? Uri.parse(file_path).getLastPathSegment() : file_name;
        // The full path is the external storage root, then LIVEWIRE, then the local name.
        File file = new File(Environment.getExternalStorageDirectory() + "/LIVEWIRE/" + local_name);
        if (file.exists())
        {
            showPDF(file);
        }
        else if (CheckNetwork.isInternetAvailable(this)) //returns true if internet available
        {
            downloadPDF(file_path, file);
        }
        else
        {
            showMessage("No Internet Connection");
        }
    }

    private void setheader()
    {
        //Toolbar for lolipop
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the dimen is missing, and the header is then left as the
        // layout sets it.
        if (resourceId > 0)
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int result = getResources().getDimensionPixelOffset(resourceId);
            db_iv1.setVisibility(View.VISIBLE);
            db_iv1.requestLayout();
            db_iv1.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
            db_iv1.getLayoutParams().height = result;
        }
    }

    private void setLocale()
    {
        Locale locale = new Locale("en");
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

    }

    @Override
    public void onBackPressed()
    {
        try
        {
            super.onBackPressed();
            finish();
            overridePendingTransition(R.anim.slide_in2, R.anim.slide_out2);
        }
        catch(Exception e)
        {

        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if(dialog!=null&&dialog.isShowing())
            dialog.dismiss();
    }

    /**
     * Loads the file into pdfv with the library's defaults. It runs on the main thread, both for a
     * stored copy and after a download.
     */
    private void showPDF(File file)
    {
        pdfv.fromFile(file).
                load();
    }

    private void showMessage(String message)
    {
        Snackbar snackbar = Snackbar.make(lay_pdf, message, Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundResource(R.color.dgrey);
        snackbar.show();
    }

    //*****download and open pdf file*****//
    private void downloadPDF(final String path, final File file)
    {
        class PDFDownloadFileFromURL extends AsyncTask<String, Void, Boolean> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog.show();
            }

            @Override
            protected Boolean doInBackground(String... f_url) {
                try {
                    // Creates LIVEWIRE on first use. If the folder is missing and can't be made,
                    // the task reports failure without opening the network.
                    File folder = file.getParentFile();
                    if (!folder.exists() && !folder.mkdirs()) {
                        return false;
                    }

                    // f_url[0] is the path passed to execute(), and the bytes go straight into the
                    // final file rather than a temporary one.
                    InputStream input = new URL(f_url[0]).openStream();
                    OutputStream output = new FileOutputStream(file);
                    byte[] buffer = new byte[4096];
                    int count;
                    // Copies at most 4096 bytes per read until read returns -1. For example, a
                    // 10,000-byte file takes at least three reads: 4096, 4096 and 1808.
                    while ((count = input.read(buffer)) != -1) {
                        output.write(buffer, 0, count);
                    }
                    output.close();
                    input.close();
                    return true;
                } catch (Exception e) {
                    // A partial file would be taken for the local copy on the next visit.
                    file.delete();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean saved) {
                if(dialog!=null&&dialog.isShowing())
                    dialog.dismiss();
                // True only when the whole stream was copied and both streams were closed without
                // an exception.
                if (saved) {
                    showPDF(file);
                } else {
                    showMessage("Download failed. Please try again");
                }
            }
        }

        PDFDownloadFileFromURL downloadFileFromURL = new PDFDownloadFileFromURL();
        downloadFileFromURL.execute(path);
    }
}
