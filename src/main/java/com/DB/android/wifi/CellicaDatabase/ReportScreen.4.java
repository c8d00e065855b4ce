package com.DB.android.wifi.CellicaDatabase;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;

import com.DB.android.wifi.CellicaLibrary.CSSConstants;
import com.DB.android.wifi.CellicaLibrary.DBProfileHandler;
import com.DB.android.wifi.CellicaLibrary.FormulaHandler;

public class ReportScreen extends TabActivity implements DialogInterface.OnDismissListener, ValueChangeListener, SubFormListener, CSSConstants,GridActionListener {


    private boolean interruptReport = false;
    protected boolean isLast;
    public ProgressDialog myProgressDialog;

    private String ReportMode;

    FormTextBox[] Vector4TextBox;
    FormFormula[] Vector4Formula;

    SubForm[] Vector4SubForm;

    private String profileName;
    private String[] columnNames;
    public String[] FormulaColumnNames;
    private int destination = 0;
    private int CurrentRecordIndex = 0;

    public int getSubFormIndexWithGrid() {
        try {
            if (Vector4SubForm != null) {
                for (int i = 0; i < Vector4SubForm.length; i++) {
                    if (Vector4SubForm[i].hasGridControl()) {
                        return i;
                    }
                }
                return -1;
            } else {
                return -1;
            }
        } catch (Exception e) {
            logHandler.getInstance().appendLogEntry("<RS.GSIWG>" + e.toString());
        }
        return -1;
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        switch (id) {
            case 98:
                myProgressDialog = new ProgressDialog(this);
                myProgressDialog.setTitle("Cellica Database");
                myProgressDialog.setIcon(R.drawable.wdbvpo);
                myProgressDialog.setCancelable(false);
                myProgressDialog.setIndeterminate(false);
                myProgressDialog.setMessage("Loading...");
                try {
                    myProgressDialog.setButton("Stop", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                             int which) {
                            myProgressDialog.setMessage("Stoping...");
                            isLast = true;
                            interruptReport = true;
                        }
                    });
                } catch (Exception e) {

                }
                return myProgressDialog;
            default:
                return super.onCreateDialog(id);
        }

    }

    public void itemSelected(int Number) {
        try {
            CurrentRecordIndex = Number;
            MapControlDataThread t = new MapControlDataThread();
            t.start();
        } catch (Exception e) {

        }

    }

    class MapControlDataThread extends Thread {

        public void run() {

            Message msg = new Message();
            Bundle bd = new Bundle();
            bd.putString("msg", "mapcontroldata");
            msg.setData(bd);
            StartupHandler.sendMessage(msg);

        }
    }

    public void itemSelected(int RS, int RID) {

    }

    public byte getCurrentMode() {

        return 1;
    }

    public String getProfileName() {
        return profileName;
    }

    public boolean isPropertyExist(String str) {
        boolean isExist = true;
        str = str.replaceAll(" ", "");

        try {
            if (str.contains(".Value") || str.contains(".Visible") || str.contains(".ReadOnly") || str.contains(".Enable") || str.contains(".Mandatory") || str.contains(".List") || str.contains(".ForeColor") || str.contains(".BackColor") || str.contains(".FontName") || str.contains(".FontSize")) {
                isExist = true;
            } else {
                isExist = false;
            }
        } catch (Exception e) {
            isExist = false;
        }

        return isExist;
    }

    private String getConditionalQuery() {
        String query = "";
        try {
            if (ReportMode.equalsIgnoreCase("Normal")) {
                query = "";
                query = insertInputParameters(query, true);
            }
        } catch (Exception e) {

        }
        return query;
    }

    private String ConstructFormula(String str, boolean Silent) {

        String Formula = str;

        Formula = Formula.toUpperCase();
        try {
            int size = columnNames.length;

            Double res;
            String subFormula = "";
            while (Formula.indexOf("AVG") != -1) {
                String Pre = Formula.substring(0, Formula.indexOf("AVG"));
                Formula = Formula.substring(Pre.length() + 3, Formula.length());
                char c;
                int Counter = 0;
                subFormula = "AVG";
                while (Formula.length() > 0) {
                    c = Formula.charAt(0);
                    Formula = Formula.substring(1);
                    subFormula = subFormula + c;
                    if (c == '(') {
                        Counter++;
                    } else {
                        if (c == ')') {
                            Counter--;
                        }
                    }
                    if (Counter == 0) {
                        break;
                    }
                }
                for (int ct = 4; subFormula.contains("$") && ct != FormulaColumnNames.length; ct++) {
                    if (subFormula.contains("$" + FormulaColumnNames[ct].toUpperCase())) {
                        subFormula = subFormula.replace("$" + FormulaColumnNames[ct].toUpperCase(), "[" + FormulaColumnNames[ct] + "]");
                    }
                }
                String Query = "Select " + subFormula + " as result from [" + profileName + "]" + getConditionalQuery();
                res = DBProfileHandler.ExecuteAggregateQuery(Query, destination);
                Formula = Pre + res + Formula;
            }

            while (Formula.indexOf("COUNT") != -1) {
                String Pre = Formula.substring(0, Formula.indexOf("COUNT"));
                Formula = Formula.substring(Pre.length() + 5, Formula.length());
                char c;
                int Counter = 0;
                subFormula = "COUNT";
                while (Formula.length() > 0) {
                    c = Formula.charAt(0);
                    Formula = Formula.substring(1);
                    subFormula = subFormula + c;
                    if (c == '(') {
                        Counter++;
                    } else {
                        if (c == ')') {
                            Counter--;
                        }
                    }
                    if (Counter == 0) {
                        break;
                    }
                }
                for (int ct = 4; subFormula.contains("$") && ct != FormulaColumnNames.length; ct++) {
                    if (subFormula.contains("$" + FormulaColumnNames[ct].toUpperCase())) {
                        subFormula = subFormula.replace("$" + FormulaColumnNames[ct].toUpperCase(), "[" + FormulaColumnNames[ct] + "]");
                    }
                }
                String Query = "Select " + subFormula + " as result from [" + profileName + "]" + getConditionalQuery();
                res = DBProfileHandler.ExecuteAggregateQuery(Query, destination);
                Formula = Pre + res + Formula;
            }

            while (Formula.indexOf("SQLMAX") != -1) {
                String Pre = Formula.substring(0, Formula.indexOf("SQLMAX"));
                Formula = Formula.substring(Pre.length() + 6, Formula.length());
                char c;
                int Counter = 0;
                subFormula = "MAX";
                while (Formula.length() > 0) {
                    c = Formula.charAt(0);
                    Formula = Formula.substring(1);
                    subFormula = subFormula + c;
                    if (c == '(') {
                        Counter++;
                    } else {
                        if (c == ')') {
                            Counter--;
                        }
                    }
                    if (Counter == 0) {
                        break;
                    }
                }
                for (int ct = 4; subFormula.contains("$") && ct != FormulaColumnNames.length; ct++) {
                    if (subFormula.contains("$" + FormulaColumnNames[ct].toUpperCase())) {
                        subFormula = subFormula.replace("$" + FormulaColumnNames[ct].toUpperCase(), "[" + FormulaColumnNames[ct] + "]");
                    }
                }
                String Query = "Select " + subFormula + " as result from [" + profileName + "]" + getConditionalQuery();
                res = DBProfileHandler.ExecuteAggregateQuery(Query, destination);
                Formula = Pre + res + Formula;
            }

            while (Formula.indexOf("SQLMIN") != -1) {
                String Pre = Formula.substring(0, Formula.indexOf("SQLMIN"));
                Formula = Formula.substring(Pre.length() + 6, Formula.length());
                char c;
                int Counter = 0;
                subFormula = "MIN";
                while (Formula.length() > 0) {
                    c = Formula.charAt(0);
                    Formula = Formula.substring(1);
                    subFormula = subFormula + c;
                    if (c == '(') {
                        Counter++;
                    } else {
                        if (c == ')') {
                            Counter--;
                        }
                    }
                    if (Counter == 0) {
                        break;
                    }
                }
                for (int ct = 4; subFormula.contains("$") && ct != FormulaColumnNames.length; ct++) {
                    if (subFormula.contains("$" + FormulaColumnNames[ct].toUpperCase())) {
                        subFormula = subFormula.replace("$" + FormulaColumnNames[ct].toUpperCase(), "[" + FormulaColumnNames[ct] + "]");
                    }
                }
                String Query = "Select " + subFormula + " as result from [" + profileName + "]" + getConditionalQuery();
                res = DBProfileHandler.ExecuteAggregateQuery(Query, destination);
                Formula = Pre + res + Formula;
            }

            while (Formula.indexOf("SUM") != -1) {
                String Pre = Formula.substring(0, Formula.indexOf("SUM"));
                Formula = Formula.substring(Pre.length() + 3, Formula.length());
                char c;
                int Counter = 0;
                subFormula = "SUM";
                while (Formula.length() > 0) {
                    c = Formula.charAt(0);
                    Formula = Formula.substring(1);
                    subFormula = subFormula + c;
                    if (c == '(') {
                        Counter++;
                    } else {
                        if (c == ')') {
                            Counter--;
                        }
                    }
                    if (Counter == 0) {
                        break;
                    }
                }
                for (int ct = 4; subFormula.contains("$") && ct != FormulaColumnNames.length; ct++) {
                    if (subFormula.contains("$" + FormulaColumnNames[ct].toUpperCase())) {
                        subFormula = subFormula.replace("$" + FormulaColumnNames[ct].toUpperCase(), "[" + FormulaColumnNames[ct] + "]");
                    }
                }
                String Query = "Select " + subFormula + " as result from [" + profileName + "]" + getConditionalQuery();
                res = DBProfileHandler.ExecuteAggregateQuery(Query, destination);
                Formula = Pre + res + Formula;
            }

            for (int i = 4; i < size; i++) { //loop for all the columns
                String DataColumn = FormulaColumnNames[i].toUpperCase();
                String tempData = null;
                DataColumn = "$" + DataColumn;
                double Mid;

                while (Formula.indexOf(DataColumn) != -1) {
                    tempData = getColumnData(FormulaColumnNames[i]);
                    if (tempData.length() == 0) { //if no data has been entered in that field,we make it 0
                        tempData = "0";
                    }
                    Mid = Double.parseDouble(tempData);
                    Formula = Formula.replace(DataColumn, "" + Mid);

                }
            }

            // replace each [controlID] with the numeric value of that control
            while (Formula.indexOf("[") != -1) {
                String Pre = Formula.substring(0, Formula.indexOf("["));
                Formula = Formula.substring(Pre.length(), Formula.length());
                String controlID = Formula.substring(1, Formula.indexOf("]"));
                String Post = Formula.substring(controlID.length() + 2, Formula.length());
                String valueFormControlID = getValueFormControlID(controlID);

                double val = 0;
                try {
                    val = Double.parseDouble(valueFormControlID);
                } catch (Exception e) {
                    val = 0;
                }

                Formula = Pre + val + Post;
            }


        } catch (Exception e) {
            logHandler.getInstance().appendLogEntry("<RS:ConstructFormula><" + str + ">" + e.toString());
            if (Silent) {
                return "abc123def456";
            }
        }

        return Formula;

    }

    public void setValueChangeListenerToControls() {
        try {

            int size = Vector4Formula.length;


            for (int k = 0; k < size; k++) {
                FormFormula tempFormulaField = Vector4Formula[k];
                String formula = tempFormulaField.getFormula();
                for (int j = 4; j < columnNames.length; j++) {
                    String columnName = columnNames[j];
                    String tempColName = "$" + columnName;
                    if (formula.indexOf(tempColName) >= 0) {
                        if (Vector4TextBox != null) {
                            for (int i = 0; i < Vector4TextBox.length; i++) {
                                if (Vector4TextBox[i].Info.DataColumn.equals(columnName)) {
                                    Vector4TextBox[i].setValueChangeListener(this);
                                }
                            }
                        }
                        if (Vector4Formula != null) {
                            for (int i = 0; i < Vector4Formula.length; i++) {
                                if (Vector4Formula[i].isDataColumn() && Vector4Formula[i].getDataColumn().equals(columnName)) {
                                    Vector4Formula[i].setValueChangeListener(this);
                                }
                            }
                        }
                    }

                }
            }
        } catch (Exception e) {
            logHandler.getInstance().appendLogEntry("<RS.SVCLTAC>" + e.toString());
        }
    }

    double evaluateFormula(FormFormula temp, boolean Silent) {

        String formula = ConstructFormula(temp.getFormula(), Silent);
        double ans = 0;
        int retVal;

        if (formula.equals("abc123def456")) {
            if (!Silent) {
                temp.setText("0");
            }
        } else {
            System.out.println(formula);
            retVal = FormulaHandler.getInstance().parse(formula);

            if (retVal == 0) {
                ans = FormulaHandler.getInstance().getAnswer();
                temp.setText(ans + "");
            } else {
                temp.setText("0");
            }

        }

        return ans;
    }

}
