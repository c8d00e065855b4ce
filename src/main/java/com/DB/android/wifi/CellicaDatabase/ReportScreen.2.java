package com.DB.android.wifi.CellicaDatabase;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.DB.android.wifi.CellicaLibrary.CSSConstants;
import com.DB.android.wifi.CellicaLibrary.CSSUtilities;
import com.DB.android.wifi.CellicaLibrary.ContainerInfo;
import com.DB.android.wifi.CellicaLibrary.ControlInfo;
import com.DB.android.wifi.CellicaLibrary.DBProfileHandler;
import com.DB.android.wifi.CellicaLibrary.FormulaInfo;
import com.DB.android.wifi.CellicaLibrary.GraphInfo;
import com.DB.android.wifi.CellicaLibrary.ImageInfo;
import com.DB.android.wifi.CellicaLibrary.LabelInfo;
import com.DB.android.wifi.CellicaLibrary.LocationInfo;
import com.DB.android.wifi.CellicaLibrary.ReportInfo;
import com.DB.android.wifi.CellicaLibrary.ShapeInfo;
import com.DB.android.wifi.CellicaLibrary.SubFormInfo;
import com.DB.android.wifi.CellicaLibrary.SyncSettings;
import com.DB.android.wifi.CellicaLibrary.TabInfo;
import com.DB.android.wifi.CellicaLibrary.TextBoxInfo;
import com.pdfjet.Font;
import com.pdfjet.Image;
import com.pdfjet.Operation;
import com.pdfjet.PDF;
import com.pdfjet.Page;
import com.pdfjet.Table;
import com.pdfjet.TextBox;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Vector;

/**
 * Report activity. It builds the report's controls from tabInfo through StartupHandler messages,
 * renders each record as a PDF page with pdfjet, then prints, opens or shares the file.
 */
public class ReportScreen extends TabActivity implements
        DialogInterface.OnDismissListener, ValueChangeListener, SubFormListener, CSSConstants,
        GridActionListener {

    private PDF pdf;

    /**
     * Column names of the profile. A control's Index is its DataColumn's position in this list, or
     * -1 when it is absent.
     */
    public Vector<String> ColumnNamesVector;
    protected boolean isLast;
    private String pdfPath;
    private String profileName;
    private String ReportTitle;
    private int from;
    private int to;
    public Context contextForForm;
    /**
     * Index into Vector4Grid of the grid with the smallest design Height. It stays -1 until a grid
     * is added.
     */
    public int shortestGridIndex = -1;
    /**
     * True while a subform still has records, so the next move steps the subforms instead of the
     * main record.
     */
    protected boolean isSubReportNextRecordMove;
    private boolean firstTimeShow = true;
    public ProgressDialog myProgressDialog;
    /**
     * The fraction by which form coordinates grow on screen. A scaled value is v + v * PerWidth,
     * which is v times ScreenWidth / formwidth.
     */
    private float PerWidth;
    private int destination = 0, recordType;
    private int CurrentRecordIndex = 0;
    private float PerHeight;
    private int FormColor = Color.WHITE;
    private boolean interruptReport = false;
    private String ReportMode;
    private int orientation;
    private float formwidth;
    private float formheight;
    /**
     * In print_finish, 0 sends the PDF to a print app, 1 opens it, and 2 shares it.
     */
    private int PrintOrSaveMode;
    public static int ProfileID;
    ReportInfo rInfo;
    /**
     * Number of pages already captured.
     */
    private int counter = 0;
    private String[] columnNames;
    private int totalTableRows;
    /**
     * Indexed by a control's FontFaceType. These Font objects are shared and resized for each
     * control.
     */
    private Font[] fonts;
    private TabInfo[] tabInfo;

    private int[] NumberFormats;
    private int[] Currency;
    /**
     * Chooses the print target when PrintOrSaveMode is 0. Values 0 to 2 are named print apps, 3 is
     * PrintDialogActivity, and 4 is any PDF viewer.
     */
    private int PrintAppMode;

    DecimalFormat dFormat;

    /**
     * Each control array stays null until the first control of its kind. Every add copies into an
     * array one longer, keeping design order, which is also the drawing order.
     */
    FormLabel[] Vector4Label;
    FormTextBox[] Vector4TextBox;
    FormLineGraph[] Vector4LineGraph;
    FormBarGraph[] Vector4BarGraph;
    FormStackGraph[] Vector4StackGraph;
    FormClusterGraph[] Vector4ClusterGraph;
    FormPieGraph[] Vector4PieGraph;
    ReportImage[] Vector4Image;
    ReportContainer[] Vector4Container;
    FormLocation[] Vector4Location;
    FormFormula[] Vector4Formula;
    GridView[] Vector4Grid;
    SubForm[] Vector4SubForm;
    FormShape[] Vector4Shape;

    /**
     * Kept so print_finish can stop a page render that is still running.
     */
    Thread theadForCapturePage = null;
    /**
     * Handshake flag. A worker thread clears it, posts a message, and sleeps until the handler
     * sets it true.
     */
    protected boolean proceed;

    /**
     * Every step runs here on the main thread. The step is picked by the "msg" string in the
     * message bundle, compared without regard to case.
     */
    Handler StartupHandler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle cBundle = msg.getData();
            String msgs = cBundle.getString("msg");
            // This builds one PDF page from the controls as they stand for the current record.
            if (msgs.equalsIgnoreCase("capturepage")) {
                try {
                    // counter has not been advanced for this page yet, so counter + 1 is the
                    // number of the page being added.
                    myProgressDialog
                            .setMessage(" Report : " + rInfo.Title + " \n\n"
                                    + " Create " + rInfo.Title + ".PDF \n Add pages " + (counter + 1));
                } catch (Exception e) {
                }

                // The page is rendered off the main thread. The reference is kept so print_finish
                // can stop a render that is still running.
                theadForCapturePage = new Thread() {
                    public void run() {
                        try {
                            Page page = new Page(pdf,
                                    getPDFPageSize(rInfo.PageSize));
                            page.setBrushColor(rInfo.Background);
                            page.fillRect(0F, 0F, page.getWidth(), page.getHeight());
                            // These local factors hide the fields and are based on the PDF page
                            // size, not the screen. For example, page width 612 and form width 400
                            // give (612 - 400) / 400 = 0.53, so X = 100 maps to 100 + 53 = 153.
                            float PerWidth = (page.getWidth() - formwidth) / formwidth;
                            float PerHeight = (page.getHeight() - formheight) / formheight;

                            // Drawing order sets the stacking. Shapes go first as background, then
                            // subforms, grids, text controls and graphs, then containers, with
                            // images last on top.
                            if (Vector4Shape != null) {
                                for (int i = 0; i < Vector4Shape.length; i++) {
                                    // Each control is drawn inside its own try. A failing control
                                    // is logged and skipped, and the rest of the page is still
                                    // drawn.
                                    try {

                                        ShapeInfo shapeInfo = Vector4Shape[i].Info;
                                        float xx = shapeInfo.X + (shapeInfo.X * PerWidth);
                                        float yy = shapeInfo.Y + (shapeInfo.Y * PerHeight);
                                        // Only the scaled part is cut to an int. Width 50 with
                                        // factor 0.53 gives 50 + 26 = 76.
                                        int w = shapeInfo.Width + (int) (shapeInfo.Width * PerWidth);
                                        int h = shapeInfo.Height + (int) (shapeInfo.Height * PerHeight);
                                        switch (shapeInfo.ShapeType) {
                                            case 1:
                                                // The pen is half a unit thinner than the border
                                                // setting, so thickness 1 draws at 0.5.
                                                page.setPenWidth(shapeInfo.BorderThickness - 0.5);
                                                page.setPenColor(shapeInfo.BorderColor);
                                                page.setLinePattern(getPathEffect(shapeInfo.BorderStyle));
                                                // LineType 1 is a vertical line through the middle,
                                                // 2 a horizontal line through the middle, 3 runs
                                                // top-left to bottom-right, and 4 runs bottom-left
                                                // to top-right. Other values draw nothing.
                                                switch (shapeInfo.LineType) {
                                                    case 1:
                                                        float x = w / 2;
                                                        page.drawLine(xx + x, yy, xx + x, h + yy);
                                                        break;
                                                    case 2:
                                                        float y = h / 2;
                                                        page.drawLine(xx, yy + y, w + xx, yy + y);
                                                        break;
                                                    case 3:
                                                        page.drawLine(xx, yy, w + xx, h + yy);
                                                        break;
                                                    case 4:
                                                        page.drawLine(xx, h + yy, w + xx, yy);
                                                        break;
                                                }
                                                break;
                                            case 2:
                                                if (shapeInfo.isFill) {
                                                    page.setBrushColor(shapeInfo.FillColor);
                                                    page.fillRect(xx, yy, w, h);
                                                }
                                                page.setPenWidth(shapeInfo.BorderThickness - 0.5);
                                                page.setLinePattern(getPathEffect(shapeInfo.BorderStyle));
                                                page.setPenColor(shapeInfo.BorderColor);
                                                page.drawRect(xx, yy, w, h);
                                                break;
                                            case 3:
                                                if (shapeInfo.isFill) {
                                                    page.setBrushColor(shapeInfo.FillColor);
                                                    // The ellipse is centred in the box, with radii of
                                                    // half the width and half the height.
                                                    page.drawEllipse(w / 2 + xx, h / 2 + yy,
                                                            w / 2, h / 2);
                                                }
                                                page.setPenWidth(shapeInfo.BorderThickness - 0.5);
                                                page.setLinePattern(getPathEffect(shapeInfo.BorderStyle));
                                                page.setPenColor(shapeInfo.BorderColor);
                                                page.drawEllipse(w / 2 + xx, h / 2 + yy,
                                                        w / 2, h / 2);
                                                break;
                                            case 4:
                                                if (shapeInfo.isFill) {
                                                    page.setBrushColor(shapeInfo.FillColor);
                                                    page.drawRectRoundCorners(xx, yy, w, h,
                                                            shapeInfo.Radius, shapeInfo.Radius,
                                                            Operation.FILL);
                                                }
                                                page.setPenWidth(shapeInfo.BorderThickness - 0.5);
                                                page.setLinePattern(getPathEffect(shapeInfo.BorderStyle));
                                                page.setPenColor(shapeInfo.BorderColor);
                                                page.drawRectRoundCorners(xx, yy, w, h,
                                                        shapeInfo.Radius, shapeInfo.Radius,
                                                        Operation.STROKE);
                                                break;
                                        }
                                    } catch (Exception ex) {
                                        logHandler.getInstance().appendLogEntry(
                                                "<RS><SHAPE>" + ex.toString());
                                    }
                                }
                            }

                            // "[] 0" is a solid PDF dash pattern. It clears whatever dash style
                            // the last shape left on the page, so later lines and borders are
                            // drawn solid.
                            page.setLinePattern("[] 0");
                            if (Vector4SubForm != null) {
                                for (int i = 0; i < Vector4SubForm.length; i++) {
                                    try {
                                        Vector4SubForm[i].writeSubformToPDF(pdf, page, counter, fonts, PerWidth, PerHeight);
                                    } catch (Exception ex) {
                                        logHandler.getInstance().appendLogEntry(
                                                "<RS><SUBFORM>" + ex.toString());
                                    }
                                }
                            }

                            if (Vector4Grid != null) {
                                // Grid fonts come from fonts[0]. The sizes set here stay on that
                                // shared font until the next control sets its own size.
                                Font cellFont = fonts[0];
                                cellFont.setSize(7);
                                Font headerFont = fonts[0];
                                headerFont.setSize(9);
                                // This is declared outside the loop so the catch can log the
                                // ControlID of the grid that failed.
                                com.DB.android.wifi.CellicaLibrary.GridInfo Info = null;
                                for (int i = 0; i < Vector4Grid.length; i++) {
                                    try {
                                        Info = Vector4Grid[i].Info;
                                        float x = (float) Info.X
                                                + ((float) Info.X * PerWidth);
                                        float y = (float) Info.Y
                                                + ((float) Info.Y * PerHeight);
                                        float w = (float) Info.Width
                                                + ((float) Info.Width * PerWidth);
                                        Table table = Vector4Grid[i].getPdfTable(
                                                cellFont, headerFont, x, y, w);
                                        table.drawOn(page);
                                        Thread.sleep(50);
                                    } catch (Exception ex) {
                                        logHandler.getInstance().appendLogEntry(
                                                "<RS><GRID><CID:"+Info.ControlID+">" + ex.toString());
                                    }
                                }
                            }

                            // counter is advanced before setPageNumber, which therefore gets the
                            // 1-based number of the page being built. The page number is set
                            // before the labels and text boxes below are rendered.
                            counter++;

                            setPageNumber(counter);

                            if (Vector4Label != null) {
                                for (int i = 0; i < Vector4Label.length; i++) {
                                    try {
                                        LabelInfo Info = Vector4Label[i].Info;
                                        float x = (float) Info.X
                                                + ((float) Info.X * PerWidth);
                                        float y = (float) Info.Y
                                                + ((float) Info.Y * PerHeight);
                                        float w = (float) Info.Width
                                                + ((float) Info.Width * PerWidth);
                                        float h = (float) Info.Height
                                                + ((float) Info.Height * PerHeight);

                                        // A Font is shared by every control with the same face, so
                                        // each control must set the size right before use. The
                                        // drawn size is the design size minus 5, so 12 becomes 7.
                                        fonts[Info.FontFaceType].setSize(Info.FontSize - 5);
                                        TextBox textBox = new TextBox(fonts[Info.FontFaceType],
                                                Vector4Label[i].getText().toString(), w, h);

                                        textBox.setPosition(x, y);
                                        textBox.setVerticalAlignment(0);
                                        textBox.setNoBorders();
                                        textBox.setMargin(2f);
                                        textBox.setFgColor(Info.TextColor);
                                        textBox.setTextAlignment(getTextAlign(Info.Alignment));
                                        // The text is replaced with a wrapped version that fits w
                                        // by h, using the box's own spacing and margin. That is
                                        // why the box is built before this line.
                                        textBox.setText(CSSUtilities.wrapText(Vector4Label[i].getText().toString(), fonts[Info.FontFaceType], w, h, textBox.getSpacing(), textBox.getMargin()));
                                        // The height is set after the text so the box keeps the
                                        // control's scaled height.
                                        textBox.setHeight(h);
                                        textBox.drawOn(page);

                                        // nShowBorder 1 draws the left edge, 2 the top, 3 the
                                        // right, 4 the bottom, and 5 all four. Higher values draw
                                        // no border.
                                        if (Info.nShowBorder > 0) {
                                            page.setPenWidth(0.5);
                                            page.setPenColor(Color.GRAY);
                                            switch (Info.nShowBorder) {
                                                case 1: // left
                                                    page.drawLine(x, y, x, y + h);
                                                    break;
                                                case 2: // top
                                                    page.drawLine(x, y, x + w, y);
                                                    break;
                                                case 3: // right
                                                    page.drawLine(x + w, y, x + w, y + h);
                                                    break;
                                                case 4: // bottom
                                                    page.drawLine(x, y + h, x + w, y + h);
                                                    break;
                                                case 5: // all
                                                    page.drawRect(x, y, w, h);
                                                    break;

                                            }
                                        }
                                    } catch (Exception ex) {
                                        logHandler.getInstance().appendLogEntry(
                                                "<RS><LABEL>" + ex.toString());
                                    }
                                }
                            }

                            if (Vector4TextBox != null) {
                                for (int i = 0; i < Vector4TextBox.length; i++) {
                                    try {
                                        TextBoxInfo Info = Vector4TextBox[i].Info;
                                        float x = (float) Info.X
                                                + ((float) Info.X * PerWidth);
                                        float y = (float) Info.Y
                                                + ((float) Info.Y * PerHeight);
                                        float w = (float) Info.Width
                                                + ((float) Info.Width * PerWidth);
                                        float h = (float) Info.Height
                                                + ((float) Info.Height * PerHeight);
                                        fonts[Info.FontFaceType].setSize(Info.FontSize - 5);

                                        // ContentType 7 treats the formatted field value, with its
                                        // prefix, as an image source and draws the picture instead
                                        // of text.
                                        if (Info.ContentType == 7) {
                                            String path = getPrefix(
                                                    Info.Prefix,
                                                    ConvertToFormat(Info.Index,
                                                            Vector4TextBox[i].getText()
                                                                    .toString()));

                                            RawImageDownloader rawImgLoader = new RawImageDownloader(
                                                    path);
                                            while (rawImgLoader.isCompleteDownload()) {
                                                Thread.sleep(20);
                                            }
                                            Bitmap bitmap = rawImgLoader.getRawImageStream();
                                            if (bitmap != null) {
                                                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                                // The bitmap is re-encoded as PNG bytes so pdfjet
                                                // can read it from memory. Android ignores the
                                                // quality argument for PNG.
                                                bitmap.compress(
                                                        Bitmap.CompressFormat.PNG, SyncSettings.getInstance().getImageQuality(), bos);
                                                byte[] bitmapdata = bos.toByteArray();
                                                ByteArrayInputStream bs = new ByteArrayInputStream(
                                                        bitmapdata);
                                                com.pdfjet.Image imageContainer = new com.pdfjet.Image(
                                                        pdf, bs, 1);
                                                imageContainer.setPosition(x, y);
                                                // The scale factor is the target size over the
                                                // bitmap size. A 200-wide box and a 400-wide bitmap
                                                // give 0.5.
                                                w = w / bitmap.getWidth();
                                                h = h / bitmap.getHeight();
                                                imageContainer.scaleBy(w, h);
                                                imageContainer.drawOn(page);
                                                bs.close();
                                            }
                                        } else {
                                            TextBox textBox = new TextBox(fonts[Info.FontFaceType],
                                                    ConvertToFormat(Info.Index,
                                                            Vector4TextBox[i].getText().toString()), w, h);

                                            textBox.setPosition(x, y);
                                            textBox.setVerticalAlignment(0);
                                            textBox.setNoBorders();
                                            textBox.setMargin(2f);
                                            textBox.setFgColor(Info.TextColor);
                                            textBox.setTextAlignment(getTextAlign(Info.Alignment));
                                            textBox.setText(CSSUtilities.wrapText(ConvertToFormat(Info.Index, Vector4TextBox[i].getText().toString()), fonts[Info.FontFaceType], w, h, textBox.getSpacing(), textBox.getMargin()));
                                            textBox.setHeight(h);
                                            textBox.drawOn(page);
                                        }

                                        if (Info.nShowBorder > 0) {
                                            page.setPenWidth(0.5);
                                            page.setPenColor(Color.GRAY);
                                            switch (Info.nShowBorder) {
                                                case 1: // left
                                                    page.drawLine(x, y, x, y + h);
                                                    break;
                                                case 2: // top
                                                    page.drawLine(x, y, x + w, y);
                                                    break;
                                                case 3: // right
                                                    page.drawLine(x + w, y, x + w, y + h);
                                                    break;
                                                case 4: // bottom
                                                    page.drawLine(x, y + h, x + w, y + h);
                                                    break;
                                                case 5: // all
                                                    page.drawRect(x, y, w, h);
                                                    break;

                                            }
                                        }
                                    } catch (Exception ex) {
                                        logHandler.getInstance().appendLogEntry(
                                                "<RS><TEXTBOX>" + ex.toString());
                                    }
                                }
                            }

                            if (Vector4Location != null) {
                                for (int i = 0; i < Vector4Location.length; i++) {
                                    try {

                                        LocationInfo Info = Vector4Location[i].Info;
                                        float x = (float) Info.X
                                                + ((float) Info.X * PerWidth);
                                        float y = (float) Info.Y
                                                + ((float) Info.Y * PerHeight);
                                        float w = (float) Info.Width
                                                + ((float) Info.Width * PerWidth);
                                        float h = (float) Info.Height
                                                + ((float) Info.Height * PerHeight);
                                        fonts[Info.FontFaceType].setSize(Info.FontSize - 5);
                                        String strData = Vector4Location[i].getText()
                                                .toString();
                                        TextBox textBox = new TextBox(fonts[Info.FontFaceType],
                                                strData, w, h);

                                        textBox.setPosition(x, y);
                                        textBox.setVerticalAlignment(0);
                                        textBox.setNoBorders();
                                        textBox.setMargin(2f);
                                        textBox.setFgColor(Info.TextColor);
                                        textBox.setText(CSSUtilities.wrapText(strData,
                                                fonts[Info.FontFaceType], w, h,
                                                textBox.getSpacing(), textBox.getMargin()));
                                        textBox.setHeight(h);
                                        textBox.drawOn(page);

                                        if (Info.nShowBorder > 0) {
                                            page.setPenWidth(0.5);
                                            page.setPenColor(Color.GRAY);
                                            switch (Info.nShowBorder) {
                                                case 1: // left
                                                    page.drawLine(x, y, x, y + h);
                                                    break;
                                                case 2: // top
                                                    page.drawLine(x, y, x + w, y);
                                                    break;
                                                case 3: // right
                                                    page.drawLine(x + w, y, x + w, y + h);
                                                    break;
                                                case 4: // bottom
                                                    page.drawLine(x, y + h, x + w, y + h);
                                                    break;
                                                case 5: // all
                                                    page.drawRect(x, y, w, h);
                                                    break;

                                            }
                                        }
                                    } catch (Exception ex) {
                                        logHandler.getInstance().appendLogEntry(
                                                "<RS><LOCATION>" + ex.toString());
                                    }
                                }
                            }

                            if (Vector4Formula != null) {
                                for (int i = 0; i < Vector4Formula.length; i++) {
                                    try {
                                        FormulaInfo Info = Vector4Formula[i].Info;
                                        float x = (float) Info.X
                                                + ((float) Info.X * PerWidth);
                                        float y = (float) Info.Y
                                                + ((float) Info.Y * PerHeight);
                                        float w = (float) Info.Width
                                                + ((float) Info.Width * PerWidth);
                                        float h = (float) Info.Height
                                                + ((float) Info.Height * PerHeight);

                                        fonts[Info.FontFaceType].setSize(Info.FontSize - 5);
                                        TextBox textBox = new TextBox(fonts[Info.FontFaceType],
                                                Vector4Formula[i].getText().toString(), w, h);

                                        textBox.setPosition(x, y);
                                        textBox.setVerticalAlignment(0);
                                        textBox.setNoBorders();
                                        textBox.setMargin(2f);
                                        textBox.setFgColor(Info.TextColor);
                                        textBox.setBgColor(Color.WHITE);
                                        textBox.setText(CSSUtilities.wrapText(Vector4Formula[i].getText().toString(), fonts[Info.FontFaceType], w, h, textBox.getSpacing(), textBox.getMargin()));
                                        textBox.setHeight(h);
                                        textBox.drawOn(page);

                                        if (Info.nShowBorder > 0) {
                                            page.setPenWidth(0.5);
                                            page.setPenColor(Color.GRAY);
                                            switch (Info.nShowBorder) {
                                                case 1: // left
                                                    page.drawLine(x, y, x, y + h);
                                                    break;
                                                case 2: // top
                                                    page.drawLine(x, y, x + w, y);
                                                    break;
                                                case 3: // right
                                                    page.drawLine(x + w, y, x + w, y + h);
                                                    break;
                                                case 4: // bottom
                                                    page.drawLine(x, y + h, x + w, y + h);
                                                    break;
                                                case 5: // all
                                                    page.drawRect(x, y, w, h);
                                                    break;

                                            }
                                        }
                                    } catch (Exception ex) {
                                        logHandler.getInstance().appendLogEntry(
                                                "<RS><FORMULA>" + ex.toString());
                                    }
                                }
                            }

                            if (Vector4BarGraph != null) {
                                for (int i = 0; i < Vector4BarGraph.length; i++) {
                                    try {
                                        GraphInfo Info = Vector4BarGraph[i].gInfo;
                                        float x = (float) Info.X
                                                + ((float) Info.X * PerWidth);

                                        float y = (float) Info.Y
                                                + ((float) Info.Y * PerHeight);
                                        float w = (float) Info.Width
                                                + ((float) Info.Width * PerWidth);
                                        float h = (float) Info.Height
                                                + ((float) Info.Height * PerHeight);

                                        InputStream inGraph = new ByteArrayInputStream(Vector4BarGraph[i].getBitmapOfGraph());
                                        com.pdfjet.Image graphImage = new com.pdfjet.Image(pdf,
                                                inGraph, 1);
                                        graphImage.setPosition(x, y);
                                        // The graph bitmap is stretched to the scaled control box.
                                        // The factor is box size over bitmap size, for example 300
                                        // / 600 = 0.5.
                                        w = w / Vector4BarGraph[i].getBitmapWidth();
                                        h = h / Vector4BarGraph[i].getBitmapHeight();
                                        graphImage.scaleBy(w, h);
                                        graphImage.drawOn(page);
                                        inGraph.close();

                                        page.setPenWidth(0.5);
                                        page.setPenColor(Color.GRAY);
                                        if (Info.nShowBorder > 0) {
                                            page.setPenWidth(0.5);
                                            page.setPenColor(Color.GRAY);
                                            switch (Info.nShowBorder) {
                                                case 1: // left
                                                    page.drawLine(x, y, x, y + h);
                                                    break;
                                                case 2: // top
                                                    page.drawLine(x, y, x + w, y);
                                                    break;
                                                case 3: // right
                                                    page.drawLine(x + w, y, x + w, y + h);
                                                    break;
                                                case 4: // bottom
                                                    page.drawLine(x, y + h, x + w, y + h);
                                                    break;
                                                case 5: // all
                                                    page.drawRect(x, y, w, h);
                                                    break;

                                            }
                                        }
                                    } catch (Exception ex) {
                                        logHandler.getInstance().appendLogEntry(
                                                "<RS><BARGRAPH>" + ex.toString());
                                    }
                                }
                            }

                            if (Vector4PieGraph != null) {
                                for (int i = 0; i < Vector4PieGraph.length; i++) {
                                    try {
                                        GraphInfo Info = Vector4PieGraph[i].gInfo;
                                        float x = (float) Info.X
                                                + ((float) Info.X * PerWidth);

                                        float y = (float) Info.Y
                                                + ((float) Info.Y * PerHeight);
                                        float w = (float) Info.Width
                                                + ((float) Info.Width * PerWidth);
                                        float h = (float) Info.Height
                                                + ((float) Info.Height * PerHeight);

                                        InputStream inGraph = new ByteArrayInputStream(
                                                Vector4PieGraph[i].getBitmapOfGraph());
                                        com.pdfjet.Image graphImage = new com.pdfjet.Image(
                                                pdf, inGraph, 1);
                                        graphImage.setPosition(x, y);
                                        w = w / Vector4PieGraph[i].getBitmapWidth();
                                        h = h / Vector4PieGraph[i].getBitmapHeight();
                                        graphImage.scaleBy(w, h);
                                        graphImage.drawOn(page);
                                        inGraph.close();

                                        if (Info.nShowBorder > 0) {
                                            page.setPenWidth(0.5);
                                            page.setPenColor(Color.GRAY);
                                            switch (Info.nShowBorder) {
                                                case 1: // left
                                                    page.drawLine(x, y, x, y + h);
                                                    break;
                                                case 2: // top
                                                    page.drawLine(x, y, x + w, y);
                                                    break;
                                                case 3: // right
                                                    page.drawLine(x + w, y, x + w, y + h);
                                                    break;
                                                case 4: // bottom
                                                    page.drawLine(x, y + h, x + w, y + h);
                                                    break;
                                                case 5: // all
                                                    page.drawRect(x, y, w, h);
                                                    break;

                                            }
                                        }
                                    } catch (Exception ex) {
                                        logHandler.getInstance().appendLogEntry(
                                                "<RS><PIEGRAPH>" + ex.toString());
                                    }
                                }
                            }

                            if (Vector4LineGraph != null) {
                                for (int i = 0; i < Vector4LineGraph.length; i++) {
                                    try {
                                        GraphInfo Info = Vector4LineGraph[i].gInfo;
                                        float x = (float) Info.X
                                                + ((float) Info.X * PerWidth);

                                        float y = (float) Info.Y
                                                + ((float) Info.Y * PerHeight);
                                        float w = (float) Info.Width
                                                + ((float) Info.Width * PerWidth);
                                        float h = (float) Info.Height
                                                + ((float) Info.Height * PerHeight);

                                        InputStream inGraph = new ByteArrayInputStream(
                                                Vector4LineGraph[i].getBitmapOfGraph());
                                        com.pdfjet.Image graphImage = new com.pdfjet.Image(
                                                pdf, inGraph, 1);
                                        graphImage.setPosition(x, y);
                                        w = w / Vector4LineGraph[i].getBitmapWidth();
                                        h = h / Vector4LineGraph[i].getBitmapHeight();
                                        graphImage.scaleBy(w, h);
                                        graphImage.drawOn(page);
                                        inGraph.close();

                                        page.setPenWidth(0.5);
                                        page.setPenColor(Color.GRAY);
                                        if (Info.nShowBorder > 0) {
                                            page.setPenWidth(0.5);
                                            page.setPenColor(Color.GRAY);
                                            switch (Info.nShowBorder) {
                                                case 1: // left
                                                    page.drawLine(x, y, x, y + h);
                                                    break;
                                                case 2: // top
                                                    page.drawLine(x, y, x + w, y);
                                                    break;
                                                case 3: // right
                                                    page.drawLine(x + w, y, x + w, y + h);
                                                    break;
                                                case 4: // bottom
                                                    page.drawLine(x, y + h, x + w, y + h);
                                                    break;
                                                case 5: // all
                                                    page.drawRect(x, y, w, h);
                                                    break;

                                            }
                                        }
                                    } catch (Exception ex) {
                                        logHandler.getInstance().appendLogEntry(
                                                "<RS><LINEGRAPH>" + ex.toString());
                                    }
                                }
                            }

                            if (Vector4ClusterGraph != null) {
                                for (int i = 0; i < Vector4ClusterGraph.length; i++) {
                                    try {
                                        GraphInfo Info = Vector4ClusterGraph[i].gInfo;
                                        float x = (float) Info.X
                                                + ((float) Info.X * PerWidth);

                                        float y = (float) Info.Y
                                                + ((float) Info.Y * PerHeight);
                                        float w = (float) Info.Width
                                                + ((float) Info.Width * PerWidth);
                                        float h = (float) Info.Height
                                                + ((float) Info.Height * PerHeight);

                                        InputStream inGraph = new ByteArrayInputStream(
                                                Vector4ClusterGraph[i].getBitmapOfGraph());
                                        com.pdfjet.Image graphImage = new com.pdfjet.Image(
                                                pdf, inGraph, 1);
                                        graphImage.setPosition(x, y);
                                        w = w / Vector4ClusterGraph[i].getBitmapWidth();
                                        h = h / Vector4ClusterGraph[i].getBitmapHeight();
                                        graphImage.scaleBy(w, h);
                                        graphImage.drawOn(page);
                                        inGraph.close();

                                        page.setPenWidth(0.5);
                                        page.setPenColor(Color.GRAY);
                                        if (Info.nShowBorder > 0) {
                                            page.setPenWidth(0.5);
                                            page.setPenColor(Color.GRAY);
                                            switch (Info.nShowBorder) {
                                                case 1: // left
                                                    page.drawLine(x, y, x, y + h);
                                                    break;
                                                case 2: // top
                                                    page.drawLine(x, y, x + w, y);
                                                    break;
                                                case 3: // right
                                                    page.drawLine(x + w, y, x + w, y + h);
                                                    break;
                                                case 4: // bottom
                                                    page.drawLine(x, y + h, x + w, y + h);
                                                    break;
                                                case 5: // all
                                                    page.drawRect(x, y, w, h);
                                                    break;

                                            }
                                        }
                                    } catch (Exception ex) {
                                        logHandler.getInstance().appendLogEntry(
                                                "<RS><CLUSTGRAPH>" + ex.toString());
                                    }
                                }
                            }

                            if (Vector4StackGraph != null) {
                                for (int i = 0; i < Vector4StackGraph.length; i++) {
                                    try {
                                        GraphInfo Info = Vector4StackGraph[i].gInfo;
                                        float x = (float) Info.X
                                                + ((float) Info.X * PerWidth);

                                        float y = (float) Info.Y
                                                + ((float) Info.Y * PerHeight);
                                        float w = (float) Info.Width
                                                + ((float) Info.Width * PerWidth);
                                        float h = (float) Info.Height
                                                + ((float) Info.Height * PerHeight);

                                        InputStream inGraph = new ByteArrayInputStream(
                                                Vector4StackGraph[i].getBitmapOfGraph());
                                        com.pdfjet.Image graphImage = new com.pdfjet.Image(
                                                pdf, inGraph, 1);
                                        graphImage.setPosition(x, y);
                                        w = w / Vector4StackGraph[i].getBitmapWidth();
                                        h = h / Vector4StackGraph[i].getBitmapHeight();
                                        graphImage.scaleBy(w, h);
                                        graphImage.drawOn(page);
                                        inGraph.close();

                                        page.setPenWidth(0.5);
                                        page.setPenColor(Color.GRAY);
                                        if (Info.nShowBorder > 0) {
                                            page.setPenWidth(0.5);
                                            page.setPenColor(Color.GRAY);
                                            switch (Info.nShowBorder) {
                                                case 1: // left
                                                    page.drawLine(x, y, x, y + h);
                                                    break;
                                                case 2: // top
                                                    page.drawLine(x, y, x + w, y);
                                                    break;
                                                case 3: // right
                                                    page.drawLine(x + w, y, x + w, y + h);
                                                    break;
                                                case 4: // bottom
                                                    page.drawLine(x, y + h, x + w, y + h);
                                                    break;
                                                case 5: // all
                                                    page.drawRect(x, y, w, h);
                                                    break;

                                            }
                                        }
                                    } catch (Exception ex) {
                                        logHandler.getInstance().appendLogEntry(
                                                "<RS><STACKGRAPH>" + ex.toString());
                                    }
                                }
                            }

                            if (Vector4Container != null) {
                                for (int i = 0; i < Vector4Container.length; i++) {
                                    try {
                                        ContainerInfo Info = Vector4Container[i].Info;
                                        float x = (float) Info.X
                                                + ((float) Info.X * PerWidth);

                                        float y = (float) Info.Y
                                                + ((float) Info.Y * PerHeight);
                                        float w = (float) Info.Width
                                                + ((float) Info.Width * PerWidth);
                                        float h = (float) Info.Height
                                                + ((float) Info.Height * PerHeight);

                                        BitmapInfo bitInfo = Vector4Container[i]
                                                .getImageBitmap();
                                        // When there is no image data, only the border is drawn.
                                        if (bitInfo.containerData != null) {
                                            InputStream inImage = new ByteArrayInputStream(
                                                    bitInfo.containerData);
                                            com.pdfjet.Image imageContainer = new com.pdfjet.Image(
                                                    pdf, inImage, 1);
                                            imageContainer.setPosition(x, y);
                                            // ww and hh hold the scale factors, so w and h stay
                                            // the box size for the border below.
                                            float ww = w / bitInfo.width;
                                            float hh = h / bitInfo.height;
                                            imageContainer.scaleBy(ww, hh);
                                            imageContainer.drawOn(page);
                                            inImage.close();
                                        }

                                        if (Info.nShowBorder > 0) {
                                            page.setPenWidth(0.5);
                                            page.setPenColor(Color.GRAY);
                                            switch (Info.nShowBorder) {
                                                case 1: // left
                                                    page.drawLine(x, y, x, y + h);
                                                    break;
                                                case 2: // top
                                                    page.drawLine(x, y, x + w, y);
                                                    break;
                                                case 3: // right
                                                    page.drawLine(x + w, y, x + w, y + h);
                                                    break;
                                                case 4: // bottom
                                                    page.drawLine(x, y + h, x + w, y + h);
                                                    break;
                                                case 5: // all
                                                    page.drawRect(x, y, w, h);
                                                    break;

                                            }
                                        }
                                    } catch (Exception ex) {
                                        logHandler.getInstance().appendLogEntry(
                                                "<RS><CONTAINER>" + ex.toString());
                                    }
                                }
                            }

                            if (Vector4Image != null) {
                                for (int i = 0; i < Vector4Image.length; i++) {
                                    try {
                                        ImageInfo Info = Vector4Image[i].Info;
                                        float x = (float) Info.X
                                                + ((float) Info.X * PerWidth);

                                        float y = (float) Info.Y
                                                + ((float) Info.Y * PerHeight);
                                        float w = (float) Info.Width
                                                + ((float) Info.Width * PerWidth);
                                        float h = (float) Info.Height
                                                + ((float) Info.Height * PerHeight);

                                        BitmapInfo bitInfo = Vector4Image[i].getImageBitmap();
                                        if (bitInfo.containerData != null) {
                                            InputStream inImage = new ByteArrayInputStream(
                                                    bitInfo.containerData);
                                            com.pdfjet.Image imageContainer = new com.pdfjet.Image(
                                                    pdf, inImage, 1);
                                            imageContainer.setPosition(x, y);
                                            float ww = w / bitInfo.width;
                                            float hh = h / bitInfo.height;
                                            imageContainer.scaleBy(ww, hh);
                                            imageContainer.drawOn(page);
                                            inImage.close();
                                        }

                                        if (Info.nShowBorder > 0) {
                                            page.setPenWidth(0.5);
                                            page.setPenColor(Color.GRAY);
                                            switch (Info.nShowBorder) {
                                                case 1: // left
                                                    page.drawLine(x, y, x, y + h);
                                                    break;
                                                case 2: // top
                                                    page.drawLine(x, y, x + w, y);
                                                    break;
                                                case 3: // right
                                                    page.drawLine(x + w, y, x + w, y + h);
                                                    break;
                                                case 4: // bottom
                                                    page.drawLine(x, y + h, x + w, y + h);
                                                    break;
                                                case 5: // all
                                                    page.drawRect(x, y, w, h);
                                                    break;

                                            }
                                        }
                                    } catch (Exception ex) {
                                        logHandler.getInstance().appendLogEntry(
                                                "<RS><IMAGE>" + ex.toString());
                                    }
                                }

                            }
                        } catch (Exception e) {
                            logHandler.getInstance().appendLogEntry("<RS.CAPTUREPAGE>"+e.toString());
                        }

                        // This is set even when drawing failed, so the thread waiting on proceed
                        // always moves on to its next step.
                        proceed = true;
                    }
                };
                theadForCapturePage.start();

            } else if (msgs.equalsIgnoreCase("runtimeIP")) {
                // Runtime input is requested here when the report has runtime parameters and
                // recordType is 3.
                getRuntimeInputParameters(null);
            } else if (msgs.equalsIgnoreCase("moveFirst")) {
                try {
                    // This local value from the message hides the PrintOrSaveMode field. Mode 3
                    // expects Vector4SubForm to hold at least one subform; otherwise the exception
                    // is logged and proceed is still set.
                    int PrintOrSaveMode = cBundle.getInt("PrintOrSaveMode");
                    switch (PrintOrSaveMode) {
                        case 3:
                            // If any subform still has records, the next move steps the subforms.
                            // Only when all subforms are done does the main record's last state
                            // count.
                            for (int i = 0; i < Vector4SubForm.length; i++) {
                                if (!Vector4SubForm[i].isLast())
                                    isSubReportNextRecordMove = true;
                            }
                            if (!isSubReportNextRecordMove) {
                                isLast = isLast();
                            }
                            break;
                        default:
                            isLast = isLast();
                            break;
                    }

                } catch (Exception e) {
                    logHandler.getInstance().appendLogEntry("<RS><MOVE_FRIST>"+e.toString());
                }
                proceed = true;
            } else if (msgs.equalsIgnoreCase("moveNext")) {
                try {
                    int PrintOrSaveMode = cBundle.getInt("PrintOrSaveMode");
                    switch (PrintOrSaveMode) {
                        case 3:
                            // Each unfinished subform is advanced and then checked again. The flag
                            // stays set while any subform still has rows.
                            if (isSubReportNextRecordMove) {
                                isSubReportNextRecordMove = false;
                                for (int i = 0; i < Vector4SubForm.length; i++) {
                                    if (!Vector4SubForm[i].isLast())
                                        Vector4SubForm[i].moveNext();
                                    if (!Vector4SubForm[i].isLast())
                                        isSubReportNextRecordMove = true;
                                }
                                // All subforms are exhausted, so the main record's position
                                // decides whether this page was the last.
                                if (!isSubReportNextRecordMove) {
                                    isLast = isLast();
                                }
                            } else {
                                // The subforms are used up, so the main record moves, and the
                                // subforms of the new record are checked afresh.
                                moveNextIfReportContainSubreport();
                                for (int i = 0; i < Vector4SubForm.length; i++) {
                                    if (!Vector4SubForm[i].isLast())
                                        isSubReportNextRecordMove = true;
                                }
                                if (!isSubReportNextRecordMove) {
                                    isLast = isLast();
                                }
                            }
                            break;
                        default:
                            // Without subreports, each page is one main record.
                            moveNext();
                            isLast = isLast();
                            break;
                    }

                } catch (Exception e) {
                    logHandler.getInstance().appendLogEntry("<RS><MOVE_NEXT>"+e.toString());
                }
                // This is always set so the waiting thread continues even after a failed move.
                proceed = true;
            } else if (msgs.equalsIgnoreCase("StopDevice")) {
                try{
                    // The PDF is flushed and closed before cleanup. A close failure is logged, and
                    // cleanup and finish still run.
                    if (pdf != null) {
                        try {
                            pdf.flush();
                            pdf.close();
                        } catch (Exception e) {
                            logHandler.getInstance().appendLogEntry("<pdf.close>"+e.toString());
                        }
                    }
                    cleanUp();
                    finish();
                }catch(Exception e){
                    logHandler.getInstance().appendLogEntry("<RS><STOP_DEVICE>"+e.toString());
                }
            } else if (msgs.equalsIgnoreCase("print_finish")) {
                try {
                    myProgressDialog
                            .setMessage(" Report : " + rInfo.Title + " \n\n"
                                    + " Create " + rInfo.Title + ".PDF \n Finish");
                    Thread.sleep(20);
                    // A page render that is still running is stopped so it does not keep drawing
                    // into the PDF closed below.
                    if (theadForCapturePage != null
                            && theadForCapturePage.isAlive()) {
                        theadForCapturePage.stop();
                    }

                } catch (Exception e) {
                    logHandler.getInstance().appendLogEntry("<RS>"+e.toString());
                }
                if (myProgressDialog != null && myProgressDialog.isShowing())
                    myProgressDialog.dismiss();
                try {
                    // Dialog 98 is the progress dialog shown when parsing started. The throw when
                    // it was never shown is caught here.
                    dismissDialog(98);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (pdf != null) {
                    try {
                        // The file must be flushed and closed before another app reads it.
                        pdf.flush();
                        pdf.close();
                    } catch (Exception e) {
                        logHandler.getInstance().appendLogEntry("<pdf.close>"+e.toString());
                    }
                }
                // An interrupted run closes the screen without handing the file on.
                if(interruptReport){
                    cleanUp();
                    finish();
                } else {
                    try {
                        File gpxfile = new File(pdfPath);
                        // The file is handed on and the activity finished only when the file
                        // exists. Otherwise the screen stays open.
                        if (gpxfile.exists()) {
                            if (PrintOrSaveMode == 0) {
                                // Each named print app is reached by its package. When it is not
                                // installed, its store link goes to handleScannerNotFound.
                                if (PrintAppMode == 0) {
                                    try {
                                        Intent i = new Intent(Intent.ACTION_VIEW);
                                        i.setPackage("epson.print");
                                        i.setDataAndType(Uri.fromFile(gpxfile),
                                                "application/pdf");
                                        startActivity(i);
                                    } catch (ActivityNotFoundException e) {
                                        handleScannerNotFound("market://details?id=epson.print");
                                    } catch (Exception e) {
                                    }
                                } else if (PrintAppMode == 1) {
                                    try {
                                        Intent i = new Intent(Intent.ACTION_VIEW);
                                        i.setPackage("com.hp.android.print");
                                        i.setDataAndType(Uri.fromFile(gpxfile),
                                                "application/pdf");
                                        startActivity(i);
                                    } catch (ActivityNotFoundException e) {
                                        handleScannerNotFound("market://details?id=com.hp.android.print");
                                    } catch (Exception e) {
                                    }

                                } else if (PrintAppMode == 2) {
                                    try {
                                        Intent i = new Intent(Intent.ACTION_VIEW);
                                        i.setPackage("com.dynamixsoftware.printershare");
                                        i.setDataAndType(Uri.fromFile(gpxfile),
                                                "application/pdf");
                                        startActivity(i);
                                    } catch (ActivityNotFoundException e) {
                                        handleScannerNotFound("market://details?id=com.dynamixsoftware.printershare");
                                    } catch (Exception e) {
                                    }
                                } else if (PrintAppMode == 3) {
                                    try {
                                        // Mode 3 prints through PrintDialogActivity, passing the
                                        // file and the screen title.
                                        Intent printIntent = new Intent(ReportScreen.this, PrintDialogActivity.class);
                                        printIntent.setDataAndType(Uri.fromFile(gpxfile),
                                                "application/pdf");
                                        String title = getTitle().toString();
                                        // An empty title is sent as "Untitled-Print".
                                        if (title == null) {
                                            title = "";
                                        }
                                        if (title.length() == 0) {
                                            title = "Untitled-Print";
                                        }
                                        printIntent.putExtra("title", title);
                                        startActivity(printIntent);
                                    } catch (Exception e) {
                                    }
                                } else if (PrintAppMode == 4) {
                                    try {
                                        Intent launchBrowser = new Intent(
                                                Intent.ACTION_VIEW,
                                                Uri.fromFile(gpxfile));
                                        launchBrowser.setDataAndType(
                                                Uri.fromFile(gpxfile),
                                                "application/pdf");
                                        // NEW_TASK lets the viewer run in its own task.
                                        launchBrowser
                                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(launchBrowser);
                                    } catch (Exception e) {

                                    }
                                }
                            } else if (PrintOrSaveMode == 1) {
                                try {
                                    Intent launchBrowser = new Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.fromFile(gpxfile));
                                    launchBrowser.setDataAndType(
                                            Uri.fromFile(gpxfile),
                                            "application/pdf");
                                    launchBrowser
                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(launchBrowser);
                                } catch (Exception e) {

                                }
                            } else if (PrintOrSaveMode == 2) {
                                try {
                                    // The file is shared through a chooser of apps that accept an
                                    // application/pdf stream.
                                    Intent emailIntent = new Intent(
                                            android.content.Intent.ACTION_SEND);
                                    emailIntent.setType("application/pdf");
                                    emailIntent.putExtra(
                                            android.content.Intent.EXTRA_STREAM,
                                            Uri.fromFile(gpxfile));
                                    startActivity(Intent.createChooser(emailIntent,
                                            "Send mail..."));
                                } catch (Exception e) {
                                }
                            }
                            // The activity finishes right after the target app is started.
                            cleanUp();
                            finish();
                        }
                    } catch (Exception e) {
                        logHandler.getInstance().appendLogEntry("<RS><PRINT_FINISH>"+e.toString());
                    }
                }
            } else if (msgs.equalsIgnoreCase("setfocus")) {
                // focus requests are ignored in reports
            } else if (msgs.equalsIgnoreCase("parse")) {

                float ScreenWidth = getPageWidth();
                float ScreenHeight = getPageHeight();
                // orientation 0 means portrait, so width is made the smaller side; any other value
                // makes it the larger side. For example, 842 x 595 with orientation 0 becomes 595
                // x 842.
                if (orientation == 0) {
                    if (ScreenWidth > ScreenHeight) {
                        float temp = ScreenWidth;
                        ScreenWidth = ScreenHeight;
                        ScreenHeight = temp;
                    }
                } else {
                    if (ScreenWidth < ScreenHeight) {
                        float temp = ScreenWidth;
                        ScreenWidth = ScreenHeight;
                        ScreenHeight = temp;
                    }
                }
                // These screen-based factors size controls in addControl. A screen width of 480
                // over a form width of 320 gives 0.5.
                PerWidth = (ScreenWidth - formwidth) / formwidth;
                PerHeight = (ScreenHeight - formheight) / formheight;

                // The progress dialog stays up for the whole run and is dismissed in print_finish.
                showDialog(98);

                // This runs off the main thread so it can block while the handler builds each
                // control on the main thread, one at a time, in tab and control order.
                new Thread() {
                    public void run() {
                        // These are breadcrumbs: "a" when a tab starts, "b" inside its try, and
                        // "z" after all its controls. They accumulate across tabs, so "abzab"
                        // means the second tab failed while adding controls.
                        String logStr = "";
                        int TabID = 0;
                        for (TabID = 0; TabID < tabInfo.length; TabID++) {
                            logStr += "a";
                            try {
                                logStr += "b";
                                for (int i = 0; i < tabInfo[TabID].noOfControls; i++) {
                                    Bundle bd = new Bundle();
                                    bd.putString("msg", "addControl");
                                    bd.putInt("Index", i);
                                    bd.putInt("TabID", TabID);
                                    Message msg = new Message();
                                    msg.setData(bd);
                                    // proceed is cleared before the message is posted. If it were
                                    // cleared after, the handler could already have set it true,
                                    // and this thread would then wait forever.
                                    proceed = false;
                                    StartupHandler.sendMessage(msg);
                                    // wait until the handler has added the control
                                    while (!proceed) {
                                        sleep(20);
                                    }
                                }
                                logStr += "z";
                            } catch (Exception e) {
                                logHandler.getInstance().appendLogEntry("<RS.ParseTI><"+logStr + ">"+e.toString());

                            }
                        }

                        // Runtime parameters are requested only for recordType 3. Every other case
                        // goes straight to finish.
                        if (rInfo.NumOfRuntimeInputParam > 0) {
                            if (recordType == 3) {
                                Bundle bd = new Bundle();
                                // Lower-case "runtimeip" still reaches the "runtimeIP" branch
                                // because messages are compared with equalsIgnoreCase.
                                bd.putString("msg", "runtimeip");
                                Message msg = new Message();
                                msg.setData(bd);
                                StartupHandler.sendMessage(msg);
                            } else {
                                Bundle bd = new Bundle();
                                bd.putString("msg", "finish");
                                Message msg = new Message();
                                msg.setData(bd);
                                StartupHandler.sendMessage(msg);
                            }
                        } else {
                            Bundle bd = new Bundle();
                            bd.putString("msg", "finish");
                            Message msg = new Message();
                            msg.setData(bd);
                            StartupHandler.sendMessage(msg);
                        }
                    }
                }.start();

            } else if (msgs.equalsIgnoreCase("mapcontroldata")) {
                try {
                    // Failures while mapping are ignored.
                    MapControlData(CurrentRecordIndex);
                } catch (Exception e) {
                }
            } else if (msgs.equalsIgnoreCase("finish")) {
                // There is one number format and one currency entry per column, for the current
                // ProfileID.
                NumberFormats = SyncSettings.getInstance().getNumberFormat(ProfileID, columnNames.length);
                Currency = SyncSettings.getInstance().getCurrency(ProfileID, columnNames.length);
                dFormat = new DecimalFormat();
                // US symbols keep '.' as the decimal separator. With no grouping and up to 15
                // fraction digits and no forced zeros, 1234.5 stays "1234.5" and 3.0 becomes "3".
                dFormat.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.US));
                dFormat.setMaximumFractionDigits(15);
                dFormat.setMinimumFractionDigits(0);
                dFormat.setGroupingUsed(false);

                // Only "Normal" mode fills the controls from the current record before printing.
                if (ReportMode.equals("Normal")) {

                    MapControlData(CurrentRecordIndex);
                }
                firstTimeShow = true;
                // Formula listeners are attached after the data is mapped.
                if (Vector4Formula != null) {
                    setValueChangeListenerToControls();
                }
                // With no rows, an alert is shown that cannot be cancelled. Pressing OK cleans up
                // and closes the screen.
                if (totalTableRows > 0) {
                    Print();
                } else {

                    new AlertDialog.Builder(ReportScreen.this)
                            .setTitle(R.string.app_name)
                            .setCancelable(false)
                            .setMessage("No Record Found!")
                            .setIcon(R.drawable.wdbvpo)
                            .setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.dismiss();
                                            cleanUp();
                                            finish();
                                        }
                                    }).create().show();
                }
            } else if (msgs.equalsIgnoreCase("addControl")) {
                int TabID = cBundle.getInt("TabID");
                int Index = cBundle.getInt("Index");
                ControlInfo tempCtrl = tabInfo[TabID].Controls.elementAt(Index);
                // Positions use the screen factors and cut only the scaled part to an int. X 100
                // with PerWidth 0.5 gives 150.
                int x = tempCtrl.X + (int) (tempCtrl.X * PerWidth);
                int y = tempCtrl.Y + (int) (tempCtrl.Y * PerHeight);
                int w = tempCtrl.Width + (int) (tempCtrl.Width * PerWidth);
                int h = tempCtrl.Height + (int) (tempCtrl.Height * PerHeight);

                try {
                    myProgressDialog.setMessage(" Report : " + rInfo.Title
                            + " \n\n" + " Please wait ..");

                } catch (Exception e) {

                }

                int i = 0;
                try {
                    // ControlType 1 is a label, 2 a text box, 8 a formula, 10 a subform, 11 a
                    // grid, 12 a location, 13 an image, 14 a container, 16 a shape and 17 a graph.
                    // Other types add nothing but still set proceed.
                    switch (tempCtrl.ControlType) {

                        case 1: // label
                            FormLabel temp = new FormLabel(
                                    contextForForm, (LabelInfo) tempCtrl, TabID);
                            if (Vector4Label == null) {
                                Vector4Label = new FormLabel[1];
                                Vector4Label[0] = temp;
                            } else {
                                FormLabel[] arr = new FormLabel[Vector4Label.length + 1];
                                System.arraycopy(Vector4Label, 0, arr, 0,
                                        Vector4Label.length);
                                arr[Vector4Label.length] = temp;
                                Vector4Label = arr;
                            }
                            break;
                        case 2: // text box
                            TextBoxInfo dummy = (TextBoxInfo) tempCtrl;
                            // Index is -1 when DataColumn is not among the column names.
                            dummy.Index = ColumnNamesVector.indexOf(dummy.DataColumn);
                            // For linked fields, the linked profile name and destination are
                            // resolved from LProfileID.
                            if (dummy.isLFieldMapped) {
                                dummy.LProfile = DBProfileHandler.getProfileName(dummy.LProfileID);
                                dummy.LProfileDest = DBProfileHandler.getProfileDest(dummy.LProfileID);
                            }
                            FormTextBox temp1 = new FormTextBox(contextForForm,
                                    dummy, TabID,null);
                            // The text box is hidden because it only holds the value that
                            // capturepage writes to the PDF.
                            temp1.setVisibility(View.GONE);
                            if (Vector4TextBox == null) {
                                Vector4TextBox = new FormTextBox[1];

                                Vector4TextBox[0] = temp1;
                            } else {
                                FormTextBox[] arr = new FormTextBox[Vector4TextBox.length + 1];
                                System.arraycopy(Vector4TextBox, 0, arr, 0,
                                        Vector4TextBox.length);
                                arr[Vector4TextBox.length] = temp1;
                                Vector4TextBox = arr;
                            }

                            break;

                        case 8: // formula
                            try {
                                FormulaInfo dummy1 = (FormulaInfo) tempCtrl;
                                dummy1.Index = ColumnNamesVector.indexOf(dummy1.DataColumn);
                                if (dummy1.isLFieldMapped) {
                                    dummy1.LProfile = DBProfileHandler.getProfileName(dummy1.LProfileID);
                                    dummy1.LProfileDest = DBProfileHandler.getProfileDest(dummy1.LProfileID);
                                }
                                FormFormula temp12 = new FormFormula(
                                        contextForForm, dummy1, TabID);
                                // Clicking a formula evaluates it again.
                                temp12.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        FormFormula forms = (FormFormula) v;
                                        evaluateFormula(forms, true);
                                    }
                                });
                                if (Vector4Formula == null) {
                                    Vector4Formula = new FormFormula[1];
                                    Vector4Formula[0] = temp12;
                                } else {
                                    FormFormula[] arr = new FormFormula[Vector4Formula.length + 1];
                                    System.arraycopy(Vector4Formula, 0, arr, 0,
                                            Vector4Formula.length);
                                    arr[Vector4Formula.length] = temp12;
                                    Vector4Formula = arr;
                                }
                            } catch (Exception e1) {
                                logHandler.getInstance().appendLogEntry("<PNT><FORMULA><"+i+">"+e1.toString());
                            }
                            break;

                        case 10: // subform

                            SubFormInfo dummy2 = (SubFormInfo) tempCtrl;
                            // There is one column index per master link field, and -1 when that
                            // field is not a column.
                            int size = dummy2.linkMaster.size();
                            int Indexces[] = new int[size];
                            for (int k = 0; k < size; k++) {
                                Indexces[k] = ColumnNamesVector
                                        .indexOf(dummy2.linkMaster.elementAt(k));
                            }
                            dummy2.Indexces = Indexces;
                            SubForm temp2 = new SubForm(ReportScreen.this,
                                    dummy2, TabID, ReportScreen.this, null);

                            // The subform is marked as belonging to a report, and its scroll view
                            // is hidden.
                            temp2.isReportExists = true;
                            temp2.sv.setVisibility(View.GONE);
                            temp2.setCordinates(x, y, w, h, PerWidth, PerHeight);
                            if (Vector4SubForm == null) {
                                Vector4SubForm = new SubForm[1];
                                Vector4SubForm[0] = temp2;
                            } else {
                                SubForm[] arr = new SubForm[Vector4SubForm.length + 1];
                                System.arraycopy(Vector4SubForm, 0, arr, 0,
                                        Vector4SubForm.length);
                                arr[Vector4SubForm.length] = temp2;
                                Vector4SubForm = arr;
                            }

                            break;

                        case 11: { // grid

                            com.DB.android.wifi.CellicaLibrary.GridInfo info = (com.DB.android.wifi.CellicaLibrary.GridInfo) tempCtrl;
                            int tInt = 0;

                            // The grid is first sized for the PDF page and then by the screen
                            // factor. For example, Height 100, page height 842 and form height 400
                            // give PerHeights 1.105 and h1 210.5; PerHeight 0.2 then gives h =
                            // 252.
                            Page page = new Page(pdf, getPDFPageSize(rInfo.PageSize));
                            float PerHeights = (page.getHeight() - formheight)
                                    / formheight;
                            float h1 = (float) tempCtrl.Height
                                    + ((float) tempCtrl.Height * PerHeights);
                            h = (int) (h1 + (PerHeight * h1));
                            float PerWidths = (page.getWidth() - formwidth) / formwidth;
                            float w1 = (float) tempCtrl.Width
                                    + ((float) tempCtrl.Width * PerWidths);
                            w = (int) (w1 + (PerWidth * w1));
                            GridView gv = new GridView(contextForForm,
                                    profileName, CurrentRecordIndex, 0, w, h,
                                    true, info.Columns, info.Headers, info,
                                    destination, ReportTitle + "#" + tInt, false,
                                    true, from, to, recordType);
                            gv.setActionListener(ReportScreen.this);

                            if (Vector4Grid == null) {
                                Vector4Grid = new GridView[1];
                                Vector4Grid[0] = gv;
                                if (shortestGridIndex == -1) {
                                    shortestGridIndex = 0;
                                }
                            } else {
                                GridView[] arr = new GridView[Vector4Grid.length + 1];
                                System.arraycopy(Vector4Grid, 0, arr, 0,
                                        Vector4Grid.length);
                                arr[Vector4Grid.length] = gv;
                                Vector4Grid = arr;
                                if (shortestGridIndex == -1) {
                                    shortestGridIndex = 0;
                                } else if (Vector4Grid[shortestGridIndex].Info.Height > info.Height) {
                                    shortestGridIndex = Vector4Grid.length - 1;
                                }
                            }
                            info.isMainFormGrid = true;
                            // GridIndex is the grid's position in Vector4Grid.
                            info.GridIndex = Vector4Grid.length - 1;

                        }
                        break;

                        case 12: // location
                            LocationInfo dummy8 = (LocationInfo) tempCtrl;
                            dummy8.Index = ColumnNamesVector
                                    .indexOf(dummy8.DataColumn);
                            if (dummy8.isLFieldMapped) {
                                dummy8.LProfile = DBProfileHandler
                                        .getProfileName(dummy8.LProfileID);
                                dummy8.LProfileDest = DBProfileHandler
                                        .getProfileDest(dummy8.LProfileID);
                            }
                            FormLocation temp8 = new FormLocation(
                                    ReportScreen.this, dummy8, TabID);
                            if (Vector4Location == null) {
                                Vector4Location = new FormLocation[1];
                                Vector4Location[0] = temp8;
                            } else {
                                FormLocation[] arr = new FormLocation[Vector4Location.length + 1];
                                System.arraycopy(Vector4Location, 0, arr, 0,
                                        Vector4Location.length);
                                arr[Vector4Location.length] = temp8;
                                Vector4Location = arr;
                            }

                            break;
                        case 13: // image

                            ImageInfo dummy10 = (ImageInfo) tempCtrl;
                            dummy10.Index = ColumnNamesVector
                                    .indexOf(dummy10.DataColumn);
                            ReportImage temp10 = new ReportImage(
                                    contextForForm, w, h, dummy10, FormColor);


                            // A logo image (ContentType 1) builds its bitmap once, here.
                            if(dummy10.ContentType ==1){// logo
                                temp10.createLogoBitmap();

                            }

                            if (Vector4Image == null) {
                                Vector4Image = new ReportImage[1];
                                Vector4Image[0] = temp10;
                            } else {
                                ReportImage[] arr = new ReportImage[Vector4Image.length + 1];
                                System.arraycopy(Vector4Image, 0, arr, 0,
                                        Vector4Image.length);
                                arr[Vector4Image.length] = temp10;
                                Vector4Image = arr;
                            }
                            break;
                        case 14: // container
                            ContainerInfo dummy11 = (ContainerInfo) tempCtrl;
                            dummy11.Index = ColumnNamesVector
                                    .indexOf(dummy11.DataColumn);

                            ReportContainer temp11 = new ReportContainer(
                                    contextForForm, w, h, dummy11, FormColor);
                            // The container gets its scaled size up front.
                            temp11.setLayoutParams(new LinearLayout.LayoutParams(
                                    w, h));
                            temp11.measure(w, h);
                            if (Vector4Container == null) {
                                Vector4Container = new ReportContainer[1];
                                Vector4Container[0] = temp11;
                            } else {
                                ReportContainer[] arr = new ReportContainer[Vector4Container.length + 1];
                                System.arraycopy(Vector4Container, 0, arr, 0,
                                        Vector4Container.length);
                                arr[Vector4Container.length] = temp11;
                                Vector4Container = arr;
                            }
                            break;
                        case 16: // shape


                            FormShape temp5 = new FormShape(contextForForm,
                                    (ShapeInfo) tempCtrl, TabID);

                            // Hidden shapes stay in Vector4Shape; only the view's visibility
                            // changes.
                            if (!tempCtrl.isVisible) {
                                temp5.setVisibility(View.INVISIBLE);
                            }

                            if (Vector4Shape == null) {
                                Vector4Shape = new FormShape[1];
                                Vector4Shape[0] = temp5;
                            } else {
                                FormShape[] arr = new FormShape[Vector4Shape.length + 1];
                                System.arraycopy(Vector4Shape, 0, arr, 0,
                                        Vector4Shape.length);
                                arr[Vector4Shape.length] = temp5;
                                Vector4Shape = arr;
                            }
                            break;
                        case 17: // graph


                            GraphInfo dummy6 = (GraphInfo) tempCtrl;
                            // graphType 1 is bar, 2 pie, 3 line, 4 line with points, 5 stacked and
                            // 6 clustered. A graph is added only when both x and y columns are set
                            // (not `None`, case ignored) and it is visible.
                            if (dummy6.graphType == 1) { // bar
                                if (dummy6.xColumn.compareToIgnoreCase("`None`") != 0
                                        &&
                                        dummy6.yColumn
                                                .compareToIgnoreCase("`None`") != 0) {
                                    if (dummy6.isVisible) {
                                        FormBarGraph temp6 = new FormBarGraph(
                                                contextForForm, profileName,
                                                dummy6, w, h, TabID);
                                        // Every graph is marked as a report graph and gets
                                        // recordType as its ReportMode.
                                        temp6.isReport = true;
                                        temp6.ReportMode = recordType;
                                        if (Vector4BarGraph == null) {
                                            Vector4BarGraph = new FormBarGraph[1];
                                            Vector4BarGraph[0] = temp6;
                                        } else {
                                            FormBarGraph[] arr = new FormBarGraph[Vector4BarGraph.length + 1];
                                            System.arraycopy(Vector4BarGraph, 0,
                                                    arr, 0,
                                                    Vector4BarGraph.length);
                                            arr[Vector4BarGraph.length] = temp6;
                                            Vector4BarGraph = arr;
                                        }
                                    }

                                }
                            } else if (dummy6.graphType == 2) { // pie
                                if (dummy6.xColumn.compareToIgnoreCase("`None`") != 0
                                        &&
                                        dummy6.yColumn
                                                .compareToIgnoreCase("`None`") != 0) {
                                    if (dummy6.isVisible) {
                                        FormPieGraph temp6 = new FormPieGraph(
                                                contextForForm, profileName,
                                                dummy6, w, h, TabID);
                                        temp6.isReport = true;
                                        temp6.ReportMode = recordType;
                                        if (Vector4PieGraph == null) {
                                            Vector4PieGraph = new FormPieGraph[1];
                                            Vector4PieGraph[0] = temp6;
                                        } else {
                                            FormPieGraph[] arr = new FormPieGraph[Vector4PieGraph.length + 1];
                                            System.arraycopy(Vector4PieGraph, 0,
                                                    arr, 0,
                                                    Vector4PieGraph.length);
                                            arr[Vector4PieGraph.length] = temp6;
                                            Vector4PieGraph = arr;
                                        }
                                    }

                                }
                            } else if (dummy6.graphType == 3) { // line
                                if (dummy6.xColumn.compareToIgnoreCase("`None`") != 0
                                        &&
                                        dummy6.yColumn
                                                .compareToIgnoreCase("`None`") != 0) {
                                    if (dummy6.isVisible) {
                                        FormLineGraph temp6 = new FormLineGraph(
                                                contextForForm, profileName,
                                                dummy6, w, h, TabID,
                                                0);
                                        temp6.isReport = true;
                                        temp6.ReportMode = recordType;
                                        if (Vector4LineGraph == null) {
                                            Vector4LineGraph = new FormLineGraph[1];
                                            Vector4LineGraph[0] = temp6;
                                        } else {
                                            FormLineGraph[] arr = new FormLineGraph[Vector4LineGraph.length + 1];
                                            System.arraycopy(Vector4LineGraph, 0,
                                                    arr, 0,
                                                    Vector4LineGraph.length);
                                            arr[Vector4LineGraph.length] = temp6;
                                            Vector4LineGraph = arr;
                                        }
                                    }

                                }
                            } else if (dummy6.graphType == 4) { // line with points
                                if (dummy6.xColumn.compareToIgnoreCase("`None`") != 0
                                        &&
                                        dummy6.yColumn
                                                .compareToIgnoreCase("`None`") != 0) {
                                    if (dummy6.isVisible) {
                                        // Types 3 and 4 share Vector4LineGraph and differ only in
                                        // the last constructor argument.
                                        FormLineGraph temp6 = new FormLineGraph(
                                                contextForForm, profileName,
                                                dummy6, w, h, TabID,
                                                1);
                                        temp6.isReport = true;
                                        temp6.ReportMode = recordType;
                                        if (Vector4LineGraph == null) {
                                            Vector4LineGraph = new FormLineGraph[1];
                                            Vector4LineGraph[0] = temp6;
                                        } else {
                                            FormLineGraph[] arr = new FormLineGraph[Vector4LineGraph.length + 1];
                                            System.arraycopy(Vector4LineGraph, 0,
                                                    arr, 0,
                                                    Vector4LineGraph.length);
                                            arr[Vector4LineGraph.length] = temp6;
                                            Vector4LineGraph = arr;
                                        }
                                    }

                                }
                            }

                            // Types 5 and 6 are tested with separate ifs; any other value adds no
                            // graph.
                            if (dummy6.graphType == 5) { // stacked bar
                                if (dummy6.xColumn.compareToIgnoreCase("`None`") != 0
                                        &&
                                        dummy6.yColumn
                                                .compareToIgnoreCase("`None`") != 0) {
                                    if (dummy6.isVisible) {
                                        FormStackGraph temp6 = new FormStackGraph(
                                                contextForForm, profileName,
                                                dummy6, w, h, TabID);
                                        temp6.isReport = true;
                                        temp6.ReportMode = recordType;
                                        if (Vector4StackGraph == null) {
                                            Vector4StackGraph = new FormStackGraph[1];
                                            Vector4StackGraph[0] = temp6;
                                        } else {
                                            FormStackGraph[] arr = new FormStackGraph[Vector4StackGraph.length + 1];
                                            System.arraycopy(Vector4StackGraph,
                                                    0, arr, 0,
                                                    Vector4StackGraph.length);
                                            arr[Vector4StackGraph.length] = temp6;
                                            Vector4StackGraph = arr;
                                        }
                                    }

                                }
                            }

                            if (dummy6.graphType == 6) { // clustered bar
                                if (dummy6.xColumn.compareToIgnoreCase("`None`") != 0
                                        &&
                                        dummy6.yColumn
                                                .compareToIgnoreCase("`None`") != 0) {
                                    if (dummy6.isVisible) {
                                        FormClusterGraph temp6 = new FormClusterGraph(
                                                contextForForm, profileName,
                                                dummy6, w, h, TabID);
                                        temp6.isReport = true;
                                        temp6.ReportMode = recordType;
                                        if (Vector4ClusterGraph == null) {
                                            Vector4ClusterGraph = new FormClusterGraph[1];
                                            Vector4ClusterGraph[0] = temp6;
                                        } else {
                                            FormClusterGraph[] arr = new FormClusterGraph[Vector4ClusterGraph.length + 1];
                                            System.arraycopy(Vector4ClusterGraph,
                                                    0, arr, 0,
                                                    Vector4ClusterGraph.length);
                                            arr[Vector4ClusterGraph.length] = temp6;
                                            Vector4ClusterGraph = arr;
                                        }
                                    }

                                }
                            }

                            break;

                    }
                } catch (Exception e1) {

                    logHandler.getInstance().appendLogEntry("@@@@@"+e1.toString());
                }


                // This is set even after a failed add, so the parse thread moves on to the next
                // control.
                proceed = true;
            }

        }
    };

}
