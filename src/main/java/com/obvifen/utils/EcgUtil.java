/*
 * Converts ECG data between bytes and hex text, and turns event codes, beat codes and a
 * StatisticElement into display text. bytesToHex and hexToBytes undo each other for even-length
 * hex input, apart from letter case. getAbnormalText reads labels through the Context it is given,
 * while getEventName uses fixed abbreviations plus the application context from
 * LienBaseApplication. buildAbnormalReport walks the element's event lists in a fixed order and
 * writes one numbered line per abnormal group. Every method is static and none keeps state between
 * calls.
 */
package com.obvifen.utils;

import android.content.Context;

import com.mivatia.ecg.StatisticElement;
import com.obvifen.R;
import com.obvifen.ui.component.LienBaseApplication;

public class EcgUtil {
    /**
     * Writes each byte as two upper-case hex digits with no separator, so {0x0A, (byte)0xFF} gives
     * "0AFF" and an empty array gives the empty string.
     */
    public static String bytesToHex(byte[] buffer) {
        StringBuilder sbr = new StringBuilder("");
        for (int i = 0; i < buffer.length; i++) {
            // Masking with 0xFF reads the byte as 0..255, so -1 becomes "ff" instead of the
            // sign-extended "ffffffff".
            String hex = Integer.toHexString(buffer[i] & 0xFF);
            // Values below 16 give a single digit, so a leading zero keeps every byte at two
            // characters: 0x0A gives "a", which becomes "0a".
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            sbr.append(hex);
        }
        // Upper-casing runs once on the whole string; trim finds nothing to strip because only hex
        // digits were appended.
        return sbr.toString().toUpperCase().trim();
    }

    /**
     * Description 将Hex字符串转换为byte
     * @param hexStr
     * @return byte[]
     */
    public static byte[] hexToBytes(String hexStr){
        // Reads two characters per byte, and integer division drops the last character of an
        // odd-length input, so "0A1" gives the single byte 0x0A.
        int halfNameLen = hexStr.length() / 2;
        System.out.println(halfNameLen);
        // An empty string gives a zero-length array and the loop never runs.
        byte[] bytes = new byte[halfNameLen];
        for (int i=0; i < halfNameLen; i++){
            // The two characters are parsed together as one base-16 number from 0 to 255 and then
            // narrowed to a byte, so "FF" becomes -1; any non-hex character makes parseInt throw
            // NumberFormatException.
            byte byte21Str = (byte) Integer.parseInt(hexStr.substring(i * 2, i* 2 + 1)+hexStr.substring(i * 2 + 1, i * 2 + 2), 16);
            bytes[i] = byte21Str;
        }
        return bytes;
    }

    /**
     * Maps an event code to a localized label. Codes 1 through 34 take entry code minus 1 of the
     * heart_abnormal string array, so code 5 reads index 4, and the array must hold at least 34
     * entries. Codes 48 to 51 and 61 to 63 use single string resources. Any other code, including
     * 0 and negative values, returns the empty string.
     */
    public static String getAbnormalText(Context context, short alag){
        // Starts empty so that an unmatched code returns "" and never null.
        String eventName="";
        switch (alag){
            case 1:
                eventName = context.getResources().getStringArray(R.array.heart_abnormal)[0];
                break;
            case 2:
                eventName = context.getResources().getStringArray(R.array.heart_abnormal)[1];
                break;
            case 3:
                eventName = context.getResources().getStringArray(R.array.heart_abnormal)[2];
                break;
            case 4:
                eventName = context.getResources().getStringArray(R.array.heart_abnormal)[3];
                break;
            case 5:
                eventName = context.getResources().getStringArray(R.array.heart_abnormal)[4];
                break;
            case 6:
                eventName = context.getResources().getStringArray(R.array.heart_abnormal)[5];
                break;
            case 7:
                eventName = context.getResources().getStringArray(R.array.heart_abnormal)[6];
                break;
            case 8:
                eventName = context.getResources().getStringArray(R.array.heart_abnormal)[7];
                break;
            case 9:
                eventName = context.getResources().getStringArray(R.array.heart_abnormal)[8];
                break;
            case 10:
                eventName = context.getResources().getStringArray(R.array.heart_abnormal)[9];
                break;
            case 11:
                eventName = context.getResources().getStringArray(R.array.heart_abnormal)[10];
                break;
            case 12:
                eventName = context.getResources().getStringArray(R.array.heart_abnormal)[11];
                break;
            case 13:
                eventName = context.getResources().getStringArray(R.array.heart_abnormal)[12];
                break;
            case 14:
                eventName = context.getResources().getStringArray(R.array.heart_abnormal)[13];
                break;
            case 15:
                eventName = context.getResources().getStringArray(R.array.heart_abnormal)[14];
                break;
            case 16:
                eventName = context.getResources().getStringArray(R.array.heart_abnormal)[15];
                break;
            case 17:
                eventName = context.getResources().getStringArray(R.array.heart_abnormal)[16];
                break;
            case 18:
                eventName = context.getResources().getStringArray(R.array.heart_abnormal)[17];
                break;
            case 19:
                eventName = context.getResources().getStringArray(R.array.heart_abnormal)[18];
                break;
            case 20:
                eventName = context.getResources().getStringArray(R.array.heart_abnormal)[19];
                break;
            case 21:
                eventName = context.getResources().getStringArray(R.array.heart_abnormal)[20];
                break;
            case 22:
                eventName = context.getResources().getStringArray(R.array.heart_abnormal)[21];
                break;
            case 23:
                eventName = context.getResources().getStringArray(R.array.heart_abnormal)[22];
                break;
            case 24:
                eventName = context.getResources().getStringArray(R.array.heart_abnormal)[23];
                break;
            case 25:
                eventName = context.getResources().getStringArray(R.array.heart_abnormal)[24];
                break;
            case 26:
                eventName = context.getResources().getStringArray(R.array.heart_abnormal)[25];
                break;
            case 27:
                eventName = context.getResources().getStringArray(R.array.heart_abnormal)[26];
                break;
            case 28:
                eventName = context.getResources().getStringArray(R.array.heart_abnormal)[27];
                break;
            case 29:
                eventName = context.getResources().getStringArray(R.array.heart_abnormal)[28];
                break;
            case 30:
                eventName = context.getResources().getStringArray(R.array.heart_abnormal)[29];
                break;
            case 31:
                eventName = context.getResources().getStringArray(R.array.heart_abnormal)[30];
                break;
            case 32:
                eventName = context.getResources().getStringArray(R.array.heart_abnormal)[31];
                break;
            case 33:
                eventName = context.getResources().getStringArray(R.array.heart_abnormal)[32];
                break;
            case 34:
                eventName = context.getResources().getStringArray(R.array.heart_abnormal)[33];
                break;
            case 48:
                eventName = context.getResources().getString(R.string.daoliantuoluo);
                break;
            case 49:
                eventName = context.getResources().getString(R.string.xinhaoguozai);
                break;
            case 50:
                eventName = context.getResources().getString(R.string.gaopinganrao);
                break;
            case 51:
                eventName = context.getResources().getString(R.string.xinhaoganrao);
                break;
            case 61:
                eventName = context.getResources().getString(R.string.ble_event_trigger);
                break;
            case 62:
                // The last two cases call Context.getString directly, which reads the same string
                // resources as getResources().getString.
                eventName = context.getString(R.string.event_trigger_taking_medicine);
                break;
            case 63:
                eventName = context.getString(R.string.event_trigger_symptom);
                break;
        }
        return eventName;
    }

    // 心律事件类型
    public static String getEventName(byte alag){
        // Codes 1 through 34 return fixed abbreviations that do not depend on the locale. Codes 48
        // to 50 and 61 to 63 return localized text. Code 51 is not listed here, so like any
        // unknown code it returns the empty string.
        String eventName="";
        // Because alag is a byte, only -128 to 127 can arrive, and negative codes match no case.
        switch (alag){
            case 1:
                eventName = "ASYS";
                break;
            case 2:
                eventName = "VF/VTA";
                break;
            case 3:
                eventName = "VTA";
                break;
            case 4:
                eventName = "VBRD";
                break;
            case 5:
                eventName = "ETAC";
                break;
            case 6:
                eventName = "EBRD";
                break;
            case 7:
                eventName = "NSVT";
                break;
            case 8:
                eventName = "VRT";
                break;
            case 9:
                eventName = "RUN1";
                break;
            case 10:
                eventName = "RUN2";
                break;
            case 11:
                eventName = "CPT0";
                break;
            case 12:
                eventName = "CPT1";
                break;
            case 13:
                eventName = "CPT2";
                break;
            case 14:
                eventName = "MTI";
                break;
            case 15:
                eventName = "ROT";
                break;
            case 16:
                eventName = "BGM";
                break;
            case 17:
                eventName = "TGM";
                break;
            case 18:
                eventName = "VPB";
                break;
            case 19:
                eventName = "PAS";
                break;
            case 20:
                eventName = "PNC";
                break;
            case 21:
                eventName = "PNP";
                break;
            case 22:
                eventName = "MIS";
                break;
            case 23:
                eventName = "TAC";
                break;
            case 24:
                eventName = "BRD";
                break;
            case 25:
                eventName = "IREG";
                break;
            case 26:
                eventName = "AF";
                break;
            case 27:
                eventName = "SVTA";
                break;
            case 28:
                eventName = "SVCPT";
                break;
            case 29:
                eventName = "SVBGM";
                break;
            case 30:
                eventName = "SVTGM";
                break;
            case 31:
                eventName = "SVPB";
                break;
            case 32:
                eventName = "PNS";
                break;
            case 33:
                eventName = "STE";
                break;
            case 34:
                eventName = "STD";
                break;
            case 48:
                // No Context is passed in, so these cases get their resources through
                // LienBaseApplication.getApplicationContext().
                eventName = LienBaseApplication.getApplicationContext().getString(R.string.event_ble_fall_off);
                break;
            case 49:
                eventName = LienBaseApplication.getApplicationContext().getString(R.string.event_signal_overload);
                break;
            case 50:
                eventName = LienBaseApplication.getApplicationContext().getString(R.string.event_high_frequency_interference);
                break;
            case 61:
                eventName = LienBaseApplication.getApplicationContext().getString(R.string.user_event_by_press);
                break;
            case 62:
                eventName = LienBaseApplication.getApplicationContext().getString(R.string.user_event_taking_medicine);
                break;
            case 63:
                eventName = LienBaseApplication.getApplicationContext().getString(R.string.user_event_symptom);
                break;
        }
        return eventName;
    }

    /**
     * Builds the summary one numbered line per group, each written as the number, the 、 separator,
     * the text and then \r\n. index starts at 1 and grows only when a numbered line is written, so
     * numbers stay consecutive however many groups are skipped. When show is false, five parts are
     * left out: the asystole and VF/VT lines, the detailed ventricular subtypes, both pacemaker
     * lines and the ST line.
     */
    public static String buildAbnormalReport(StatisticElement element,boolean show) {
        StringBuilder numberIndex = new StringBuilder();
        int index=1;
        if(show){
            // Asystole is read from the AsysList nested inside the combined ListAsysPasMis group.
            if(element.ListAsysPasMis.AsysList.nEventNum != 0){
                numberIndex.append(index++);
                numberIndex.append("、停搏\r\n");
            }
            // The VF/VT line comes after asystole and, like it, is written only when show is true.
            if(element.ListVFVTA.nEventNum != 0){
                numberIndex.append(index++);
                numberIndex.append("、室颤/室速\r\n");
            }
        }

        // 分隔标记会延续到室性部分（show 为 false 时）
        boolean div = false;
        // One numbered line covers all three sinus lists, and it is written only if at least one
        // of them is non-zero.
        if (element.ListSinusEvent.BRDList.nEventNum != 0 || element.ListSinusEvent.TACList.nEventNum != 0
                || element.ListSinusEvent.IREGList.nEventNum != 0) {
            numberIndex.append(index++);
            numberIndex.append("、");
            // div records whether an item is already on the line, so 、 is placed only between
            // items; with BRD and IREG set the line reads 窦性心动过缓、窦性心律不齐.
            if (element.ListSinusEvent.BRDList.nEventNum != 0) {
                numberIndex.append("窦性心动过缓");
                div = true;
            }
            if (element.ListSinusEvent.TACList.nEventNum != 0)
            {
                if (div) {
                    numberIndex.append("、");
                }
                numberIndex.append("窦性心动过速");
                div = true;
            }

            if (element.ListSinusEvent.IREGList.nEventNum != 0) {
                if (div) {
                    numberIndex.append("、");
                }

                numberIndex.append("窦性心律不齐");
                div = true;
            }
            numberIndex.append("\r\n");
        }

        // The ventricular group is keyed on the overall ListPVC count rather than on its
        // sub-lists, so a non-zero total always writes the line ending below, even when every
        // tested sub-list is zero.
        if(element.ListPVC.nEventNum != 0){
            // Only when show is true does this line get its number, its heading and the nine
            // subtypes; otherwise it starts directly at the single-beat item below.
            if(show) {
                numberIndex.append(index++);
                numberIndex.append("、室性心律失常，呈");
                // Resetting div clears any separator state left by the sinus line, so the first
                // ventricular item has no leading 、.
                div = false;
                // The subtypes are tested in a fixed order and appear in that order, so VTA and
                // CPT both set give 室性心动过速、室性成对.
                if (element.ListPVC.VTAlist.nEventNum != 0) {
                    numberIndex.append("室性心动过速");
                    div = true;
                }

                if (element.ListPVC.VBRDlist.nEventNum != 0) {
                    if (div) {
                        numberIndex.append("、");
                    }
                    numberIndex.append("室性心动过缓");
                    div = true;
                }
                if (element.ListPVC.NSVTlist.nEventNum != 0) {
                    if (div) {
                        numberIndex.append("、");
                    }
                    numberIndex.append("非持续性室速");
                    div = true;
                }
                if (element.ListPVC.VRTlist.nEventNum != 0) {
                    if (div) {
                        numberIndex.append("、");
                    }

                    numberIndex.append("室性节律");
                    div = true;
                }
                if (element.ListPVC.RUNlist.nEventNum != 0) {
                    if (div) {
                        numberIndex.append("、");
                    }

                    numberIndex.append("多连发室早");
                    div = true;
                }
                if (element.ListPVC.CPTlist.nEventNum != 0) {
                    if (div) {
                        numberIndex.append("、");
                    }

                    numberIndex.append("室性成对");
                    div = true;
                }
                if (element.ListPVC.MTIlist.nEventNum != 0) {
                    if (div) {
                        numberIndex.append("、");
                    }

                    numberIndex.append("多形PVCs");
                    div = true;
                }
                if (element.ListPVC.BGMlist.nEventNum != 0) {
                    if (div) {
                        numberIndex.append("、");
                    }

                    numberIndex.append("室性二联律");
                    div = true;
                }
                if (element.ListPVC.TGMlist.nEventNum != 0) {
                    if (div) {
                        numberIndex.append("、");
                    }

                    numberIndex.append("室性三联律");
                    div = true;
                }
            }
            // The single-beat item is checked whatever show is. With show false and only BRD and
            // VPB set, the output is 1、窦性心动过缓 followed by a line reading 、室性单发, because div is
            // still true from the sinus line.
            if(element.ListPVC.VPBlist.nEventNum != 0) {
                if (div){
                    numberIndex.append("、");
                }
                numberIndex.append("室性单发");
            }
            // This break is written even if nothing came before it, so with show false and VPB at
            // zero the ventricular group adds an empty line.
            numberIndex.append("\r\n");
        }

        // The supraventricular lists are tested on nBeatsNum, the beat count, while the other
        // groups test nEventNum.
        if(element.ListSVPB.nBeatsNum != 0){
            numberIndex.append(index++);
            numberIndex.append("、室上性心律失常，呈");
            // div is reset so the first supraventricular item gets no leading separator, whatever
            // the ventricular line left behind.
            div = false;
            if(element.ListSVPB.SVTAlist.nBeatsNum != 0)
            {
                numberIndex.append("室上性过速");
                div = true;
            }
            if(element.ListSVPB.SVCPTlist.nBeatsNum != 0)
            {
                if (div) {
                    numberIndex.append("、");
                }
                numberIndex.append("室上性成对");
                div = true;
            }
            if(element.ListSVPB.SVBGMlist.nBeatsNum != 0)
            {
                if (div) {
                    numberIndex.append("、");
                }
                numberIndex.append("室上性二联律");
                div = true;
            }
            if(element.ListSVPB.SVTGMlist.nBeatsNum != 0)
            {
                if (div) {
                    numberIndex.append("、");
                }
                numberIndex.append("室上性三联律");
                div = true;
            }
            if(element.ListSVPB.SVPBlist.nBeatsNum != 0)
            {
                if (div) {
                    numberIndex.append("、");
                }
                numberIndex.append("室上性单发");
                div = true;
            }
            numberIndex.append("\r\n");
        }
        if(show){
            // Pacing is reported only when both the total beat count and the paced beat count are
            // non-zero. If all three per-type counts are zero, the line ends right after its
            // heading.
            if( element.ListBeat.nTotalNum != 0 && element.ListBeat.nPaceBeatNum != 0 ){
                numberIndex.append(index++);
                numberIndex.append("、起搏器节律：");
                // Each of the later lines resets div because the line before may have left it
                // true.
                div = false;
                if(element.ListBeat.nPaNum != 0)
                {
                    numberIndex.append("心房起搏");
                    div = true;
                }
                if(element.ListBeat.nPvNum != 0)
                {
                    if (div) {
                        numberIndex.append("、");
                    }
                    numberIndex.append("心室起搏");
                    div = true;
                }
                if(element.ListBeat.nPavNum != 0)
                {
                    if (div) {
                        numberIndex.append("、");
                    }
                    numberIndex.append("双腔起搏");
                    div = true;
                }
                numberIndex.append("\r\n");
            }
            // Any one of the three pacing-failure lists being non-zero is enough to write this
            // line.
            if((element.ListPACE.PNCList.nEventNum != 0) || (element.ListPACE.PNPList.nEventNum != 0) || (element.ListPACE.PNSList.nEventNum != 0))
            {
                numberIndex.append(index++);
                numberIndex.append("、起搏器：");
                div = false;
                if(element.ListPACE.PNCList.nEventNum != 0)
                {
                    numberIndex.append("夺获失败");
                    div = true;
                }
                if(element.ListPACE.PNPList.nEventNum != 0)
                {
                    if (div) {
                        numberIndex.append("、");
                    }
                    numberIndex.append("输出失败");
                    div = true;
                }
                if(element.ListPACE.PNSList.nEventNum != 0)
                {
                    if (div) {
                        numberIndex.append("、");
                    }
                    numberIndex.append("感知失败");
                    div = true;
                }
                numberIndex.append("\r\n");
            }
        }

        // ST elevation and depression counts are summed over every entry of ListSTE and ListSTD,
        // and an empty array gives 0. The sums are taken even when show is false, but they are
        // only read inside the show branch.
        int stLength = 0;
        for (int i = 0; i < element.ListSTE.length; i++)
        {
            stLength += element.ListSTE[i].STelement.nEventNum;
        }
        int stdLength = 0;
        for (int i = 0; i < element.ListSTD.length; i++)
        {
            stdLength += element.ListSTD[i].STelement.nEventNum;
        }
        if(show){
            // The ST line also needs a non-zero total beat count, so ST events recorded with no
            // beats produce no line.
            if((stLength !=0 || stdLength != 0) && element.ListBeat.nTotalNum != 0){
                numberIndex.append(index++);
                numberIndex.append("、ST异常：");
                div = false;
                if (stLength != 0) {
                    numberIndex.append("ST抬高");
                    div = true;
                }
                if (stdLength != 0) {
                    if (div) {
                        numberIndex.append("、");
                    }
                    numberIndex.append("ST压低");
                }
                numberIndex.append("\r\n");
            }
        }
        // The AF line is checked whatever show is and always gets its own number.
        if(element.ListAF.AFelement.nEventNum != 0){
            numberIndex.append(index++);
            numberIndex.append("、房颤\r\n");
        }

        String mCompletedText = numberIndex.toString();
        // Any numbered line is at least two characters long, so a trimmed length below 2 means
        // nothing was reported. That also covers output made only of bare line breaks, for example
        // show false with ListPVC non-zero and every other count zero, which trims to the empty
        // string and falls back to 未见异常.
        if (mCompletedText.trim().length() < 2) {
            mCompletedText = "未见异常\r\n";
        }
        return mCompletedText;

    }

    /**
     * Maps a beat code to its annotation symbol. Most symbols are one character, but codes 4, 30,
     * 42, 43, 44 and 49 return longer text. The result starts as lowercase "n", which codes 14 and
     * 35 keep, while unlisted codes get uppercase "N" from the default, so those two outcomes must
     * stay separate.
     */
    public static String getEventSymbol(byte alag){
        String eventSymbol = "n";
        switch (alag){
            case 2:
                eventSymbol = "L";
                break;
            case 3:
                eventSymbol = "R";
                break;
            case 4:
                eventSymbol = "ABERR";
                break;
            case 5:
                eventSymbol = "V";
                break;
            case 6:
                eventSymbol = "F";
                break;
            case 7:
                eventSymbol = "J";
                break;
            case 8:
                eventSymbol = "A";
                break;
            case 9:
                eventSymbol = "S";
                break;
            case 10:
                eventSymbol = "E";
                break;
            case 11:
                eventSymbol = "j";
                break;
            case 12:
                eventSymbol = "/";
                break;
            case 13:
                eventSymbol = "Q";
                break;
            case 16:
                eventSymbol = "|";
                break;
            case 18:
                eventSymbol = "s";
                break;
            case 19:
                eventSymbol = "T";
                break;
            case 20:
                eventSymbol = "*";
                break;
            case 21:
                eventSymbol = "D";
                break;
            case 22:
                eventSymbol = "\"";
                break;
            case 23:
                eventSymbol = "=";
                break;
            case 25:
                eventSymbol = "B";
                break;
            case 26:
                eventSymbol = "^";
                break;
            case 28:
                eventSymbol = "+";
                break;
            case 30:
                eventSymbol = "Learning";
                break;
            case 31:
                eventSymbol = "!";
                break;
            case 32:
                eventSymbol = "[";
                break;
            case 33:
                eventSymbol = "]";
                break;
            case 34:
                eventSymbol = "e";
                break;
            case 37:
                eventSymbol = "x";
                break;
            case 38:
                eventSymbol = "f";
                break;
            case 39:
                eventSymbol = "`";
                break;
            case 40:
                eventSymbol = "'";
                break;
            case 41:
                eventSymbol = "r";
                break;
            case 42:

                eventSymbol="Pa";
                break;
            case 43:
                eventSymbol="Pv";
                break;
            case 44:
                eventSymbol="Pav";
                break;
            case 14:
            case 35:
                // 保持默认值 "n"
                break;
            case 49:
                eventSymbol = "ACMAX";
                break;
            // This covers 0, 1, 15, 17, 24, 27, 29, 36, 45 to 48, every value above 49 and all
            // negative bytes.
            default:
                eventSymbol = "N";
                break;
        }
        return eventSymbol;
    }
}
