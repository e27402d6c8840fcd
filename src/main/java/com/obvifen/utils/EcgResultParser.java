/*
 * Turns the text of HRV and OSA result files into model objects by splitting on newlines and
 * single spaces and reading tokens by position. Both parsers catch any exception, log it to the
 * console and through LogUtil.saveLog, and return null, so malformed text never throws to the
 * caller.
 */
package com.obvifen.utils;

import android.util.Log;

import com.obvifen.model.HRVModel;
import com.obvifen.model.OSAModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Resolve the HRV and OSA ecg result file
 *
 */
public class EcgResultParser {

    public static String logTag = "EcgUtils";

    /**
     * Parse HRV file data into HRV object fields
     *
     * @param data HRV result data
     * @return HRV parsed object
     */
    public static HRVModel parseHrvModel(String data) {
        try {
            HRVModel hrvModel = new HRVModel();

            String[] lines = data.split("\n");
            // With fewer than two lines no field is set, and an empty model, not null, is
            // returned.
            if (lines.length >= 2) {
                // first and last line form one value list
                String[] values0 = (lines[0] + " " + lines[lines.length-1]).split(" ");

                // The joined list needs at least 18 tokens. For example, a first line of 10 tokens
                // and a last line of 8 fill indices 0 to 17, and any lines in between are ignored.
                // A double space yields an empty token, which makes valueOf throw.
                hrvModel.setEcgId(Integer.valueOf(values0[0]));
                hrvModel.setRecordCount(Integer.valueOf(values0[1]));
                hrvModel.setNumber(Integer.valueOf(values0[2]));
                hrvModel.setPressureIndex(Float.valueOf(values0[3]));
                hrvModel.setNN_RR(Float.valueOf(values0[4]));
                hrvModel.setAVNN(Float.valueOf(values0[5]));
                hrvModel.setSDNN(Float.valueOf(values0[6]));
                hrvModel.setSDANN(Float.valueOf(values0[7]));
                hrvModel.setSDNNIDX(Float.valueOf(values0[8]));
                hrvModel.setrMSSD(Float.valueOf(values0[9]));
                hrvModel.setpNN20(Float.valueOf(values0[10]));
                hrvModel.setpNN50(Float.valueOf(values0[11]));
                hrvModel.setTOT_PWR(Float.valueOf(values0[12]));
                hrvModel.setULF_PWR(Float.valueOf(values0[13]));
                hrvModel.setVLF_PWR(Float.valueOf(values0[14]));
                hrvModel.setLF_PWR(Float.valueOf(values0[15]));
                hrvModel.setHF_PWR(Float.valueOf(values0[16]));
                hrvModel.setLF_HF(Float.valueOf(values0[17]));
            }
            Log.i(logTag, hrvModel.toString());
            return hrvModel;
        } catch (Exception e) {
            Log.e(logTag, "Parse HRV file exception " + e.getMessage());
            LogUtil.saveLog(EcgResultParser.class,"","", "Parse HRV file exception "+ e.getMessage());
        }
        return null;
    }

    /**
     * Parse OSA file data into OSA object
     *
     * @param data OSA result data
     * @return OSA parsed object
     */
    public static OSAModel parseOsaModel(String data) {
        try {
            OSAModel osaModel = new OSAModel();
            String[] lines = data.split("\n");
            String[] values0 = lines[0].split(" ");

            osaModel.setEcgId(Integer.valueOf(values0[0]));
            osaModel.setAHI(Integer.valueOf(values0[1]));

            int recordCount = Integer.valueOf(values0[2]);
            osaModel.setRecordCount(recordCount);
            int hourCount = Integer.valueOf(values0[3]);
            osaModel.setCountByHour(hourCount);

            // A count of zero leaves the matching lists unset on the model. Fewer lines than the
            // counts require throws, and the method then returns null.
            if (recordCount > 0) {
                List<Integer> begins = new ArrayList<>();
                List<Integer> ends = new ArrayList<>();
                int index = 0;
                // index is raised before use, so record lines are 1 to recordCount. Token 0 of
                // each is skipped, and tokens 1 and 2 become the begin and end positions.
                while (index < recordCount) {
                    index++;

                    String[] values1 = lines[index].split(" ");

                    begins.add(Integer.valueOf(values1[1]));
                    ends.add(Integer.valueOf(values1[2]));
                }
                osaModel.setBeginPos(begins);
                osaModel.setEndPos(ends);
            }
            if (hourCount > 0) {
                List<String> dates = new ArrayList<>();
                List<Integer> values = new ArrayList<>();

                for (int i = 0; i < hourCount; i++) {
                    String[] values2 = lines[(recordCount + 1) + i].split(" ");

                    dates.add(values2[0]);
                    values.add(Integer.valueOf(values2[1]));
                }
                osaModel.setDate(dates);
                osaModel.setAhi(values);
            }

            // log complete parsed OSA model
            Log.i(logTag, osaModel.toString());
            return osaModel;
        } catch (Exception e) {
            Log.e(logTag, "Parse OSA file exception " + e.getMessage());
            LogUtil.saveLog(EcgResultParser.class,"","", "Parse OSA file exception "+ e.getMessage());
        }

        return null;
    }

}
