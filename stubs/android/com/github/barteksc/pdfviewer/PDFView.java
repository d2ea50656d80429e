/*
 * Stand-in for the PDF view of android-pdf-viewer, a PDF renderer that no registry here serves.
 * It renders nothing: it opens the named document, keeps its bytes, and names it as its content
 * description; a document that can't be opened is logged as the real view logs a load error.
 * Only the members the app calls are here.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PDFView extends View {

    private byte[] document;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromAsset(String assetName) {
        return new Configurator(assetName, () -> getContext().getAssets().open(assetName));
    }

    public Configurator fromFile(File file) {
        return new Configurator(file.getName(), () -> new FileInputStream(file));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (document != null) {
            canvas.drawColor(Color.WHITE);
        }
    }

    interface Source {
        InputStream open() throws IOException;
    }

    public class Configurator {
        private final String name;
        private final Source source;

        Configurator(String name, Source source) {
            this.name = name;
            this.source = source;
        }

        public void load() {
            try (InputStream in = source.open()) {
                document = in.readAllBytes();
                setContentDescription(name);
                invalidate();
            } catch (IOException e) {
                Log.e("PDFView", "load pdf error", e);
            }
        }
    }
}
