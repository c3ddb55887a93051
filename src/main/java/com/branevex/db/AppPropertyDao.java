/*
 * Reads typed settings from the app_property table, where each row's String key is its id and its
 * value is stored as text. The scalar getters all go through getString, which loads the row by id,
 * and then parse the text. The overloads that take a default return it when the key is missing or
 * the text does not parse. The array getters split the text with one of the separator patterns and
 * copy the usable pieces into a primitive array. getMax reads a column's largest value as a date
 * through the inherited dateFormat.
 */
package com.branevex.db;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.model.AppProperty;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class AppPropertyDao extends BraneVexDaoImpl<AppProperty, String> {

    /**
     * Splits on each run of characters other than digits and signs, so "1, 2;-3" gives "1", "2"
     * and "-3"; a leading separator yields an empty first piece, which then fails to parse and is
     * dropped.
     */
    public static final Pattern SEPARATOR_INT_ARR = Pattern.compile("[^-\\+0-9]+");
    /**
     * Splits on runs of commas and tabs only, so spaces stay inside pieces: "a, b" gives "a" and "
     * b".
     */
    public static final Pattern SEPARATOR_STRING_ARR = Pattern.compile("[,\\t]+");
    /**
     * Like the int pattern but keeps dots as well, so "1.5;2" gives "1.5" and "2"; the float
     * getter shares it.
     */
    public static final Pattern SEPARATOR_DOUBLE_ARR = Pattern.compile("[^-\\+\\.0-9]+");
    /**
     * Splits on any character outside the letters of yes, no, true and false and the digits,
     * ignoring case, so "Yes, no,1" gives "Yes", "no" and "1".
     */
    public static final Pattern SEPARATOR_BOOLEAN_ARR = Pattern.compile("[^yesnotrufal0-9]+", Pattern.CASE_INSENSITIVE);
    public static final Pattern SEPARATOR_FLOAT_ARR = SEPARATOR_DOUBLE_ARR;

    public AppPropertyDao(ConnectionSource cs) throws SQLException {
        super(cs, AppProperty.class);
    }

    public AppPropertyDao(ConnectionSource cs, DatabaseTableConfig<AppProperty> dtc) throws SQLException {
        super(cs, dtc);
    }

    @Override
    public boolean isSyncSupported() {
        return false;
    }

    /**
     * Returns null when the column holds no non-null value or its text does not fit dateFormat;
     * the raw results are closed in the finally block once obtained.
     */
    public Date getMax(String col) throws SQLException {
        GenericRawResults<String[]> raw = null;
        try {
            String stmt = "select max(" + col + ") from " + "app_property";
            raw = this.queryRaw(stmt);
            String date = raw.getFirstResult()[0];
            if (date != null) {
                try {
                    return dateFormat.parse(date);
                } catch (ParseException e) {
                    return null;
                }
            } else {
                return null;
            }

        } finally {
            if (raw != null) {
                raw.close();
            }
        }
    }

    public AppProperty getProperty(String key) throws SQLException {
        return queryForId(key);
    }

    public String getString(String key) throws SQLException {
        AppProperty prop = getProperty(key);
        return (prop != null) ? prop.getValue() : null;
    }

    public Integer getInt(String key) throws SQLException {
        Integer val = null;
        String v = getString(key);
        if (v != null) {
            // Unparseable text gives null instead of an exception; parseInt does not trim, so "12"
            // gives 12 but " 12" gives null.
            try {
                val = Integer.parseInt(v);
            } catch (Exception e) {
            }
        }
        return val;
    }

    /**
     * The default covers both a missing key and a non-int value, so "abc" with defaultVal 5 gives
     * 5.
     */
    public int getInt(String key, int defaultVal) throws SQLException {
        Integer val = getInt(key);
        return (val != null) ? val.intValue() : defaultVal;
    }

    public Long getLong(String key) throws SQLException {
        Long val = null;
        String v = getString(key);
        if (v != null) {
            try {
                val = Long.parseLong(v);
            } catch (Exception e) {
            }
        }
        return val;
    }

    public long getLong(String key, long defaultVal) throws SQLException {
        Long val = getLong(key);
        return (val != null) ? val.longValue() : defaultVal;
    }

    public Double getDouble(String key) throws SQLException {
        Double val = null;
        String v = getString(key);
        if (v != null) {
            try {
                val = Double.parseDouble(v);
            } catch (Exception e) {
            }
        }
        return val;
    }

    public double getDouble(String key, double defaultVal) throws SQLException {
        Double val = getDouble(key);
        return (val != null) ? val.doubleValue() : defaultVal;
    }

    public Float getFloat(String key) throws SQLException {
        Float val = null;
        String v = getString(key);
        if (v != null) {
            try {
                val = Float.parseFloat(v);
            } catch (Exception e) {
            }
        }
        return val;
    }

    public float getFloat(String key, float defaultVal) throws SQLException {
        Float val = getFloat(key);
        return (val != null) ? val.floatValue() : defaultVal;
    }

    public Boolean getBoolean(String key) throws SQLException {
        Boolean val = null;
        String v = getString(key);
        if (v != null) {
            // Only true, t, yes, y and 1 in any case give true; any other present value, such as
            // "no" or "2", gives false, so the overload's default applies only to a missing key.
            val = v.equalsIgnoreCase("true") || v.equalsIgnoreCase("t")
                    || v.equalsIgnoreCase("yes")
                    || v.equalsIgnoreCase("y")
                    || v.equalsIgnoreCase("1");
        }
        return val;
    }

    public boolean getBoolean(String key, boolean defaultVal) throws SQLException {
        Boolean val = getBoolean(key);
        return (val != null) ? val.booleanValue() : defaultVal;
    }

    public Date getDate(String key) throws SQLException {
        // The text is read as epoch milliseconds through getLong, so "0" gives the epoch itself
        // and non-numeric text gives null.
        Long val = getLong(key);
        if (val != null) {
            try {
                return new Date(val.longValue());
            } catch (Exception e) {
            }
        }
        return null;
    }

    public Date getDate(String key, Date defaultVal) throws SQLException {
        Date val = getDate(key);
        return (val != null) ? val : defaultVal;
    }

    public String[] getStringArr(String key) throws SQLException {
        String v = getString(key);
        // A missing key is treated as "", and splitting "" returns one empty element, not an empty
        // array.
        String[] arr = ((v != null) ? v : "").split(SEPARATOR_STRING_ARR.pattern());
        return arr;
    }

    public String[] getStringArr(String key, String separator) throws SQLException {
        String v = getString(key);
        // separator is a regular expression, so "." or "|" must be escaped to split on that
        // literal character.
        String[] arr = ((v != null) ? v : "").split(separator);
        return arr;
    }

    public int[] getIntArr(String key) throws SQLException {
        String v = getString(key);
        String[] arr = ((v != null) ? v : "").split(SEPARATOR_INT_ARR.pattern());
        List<Integer> vals = new ArrayList<Integer>();
        // Unparseable pieces, including the empty one from a missing key, are skipped, so "7 + 9"
        // gives {7, 9} and a missing key gives an empty array.
        for (String vv : arr) {
            try {
                Integer val = Integer.parseInt(vv);
                if (val != null) {
                    vals.add(val);
                }
            } catch (Exception e) {
            }
        }

        int[] vals1 = new int[vals.size()];
        int index = 0;
        for (Integer vi : vals) {
            vals1[index++] = vi.intValue();
        }
        return vals1;
    }

    public double[] getDoubleArr(String key) throws SQLException {
        String v = getString(key);
        String[] arr = ((v != null) ? v : "").split(SEPARATOR_DOUBLE_ARR.pattern());
        List<Double> vals = new ArrayList<Double>();
        // Skips pieces as getIntArr does; "1.2.3" survives the split but fails to parse and is
        // dropped.
        for (String vv : arr) {
            try {
                Double val = Double.parseDouble(vv);
                if (val != null) {
                    vals.add(val);
                }
            } catch (Exception e) {
            }
        }

        double[] vals1 = new double[vals.size()];
        int index = 0;
        for (Double vi : vals) {
            vals1[index++] = vi.doubleValue();
        }
        return vals1;
    }

    public float[] getFloatArr(String key) throws SQLException {
        String v = getString(key);
        String[] arr = ((v != null) ? v : "").split(SEPARATOR_FLOAT_ARR.pattern());
        List<Float> vals = new ArrayList<Float>();
        for (String vv : arr) {
            try {
                Float val = Float.parseFloat(vv);
                if (val != null) {
                    vals.add(val);
                }
            } catch (Exception e) {
            }
        }

        float[] vals1 = new float[vals.size()];
        int index = 0;
        for (Float vi : vals) {
            vals1[index++] = vi.floatValue();
        }
        return vals1;
    }

    public boolean[] getBooleanArr(String key) throws SQLException {
        String v = getString(key);
        String[] arr = ((v != null) ? v : "").split(SEPARATOR_BOOLEAN_ARR.pattern());
        List<Boolean> vals = new ArrayList<Boolean>();
        // Each piece follows getBoolean's rule, so no piece is dropped: a missing key gives
        // {false} from its single empty piece.
        for (String vv : arr) {
            try {
                Boolean val = vv.equalsIgnoreCase("true") || vv.equalsIgnoreCase("t")
                        || vv.equalsIgnoreCase("yes") || vv.equalsIgnoreCase("y")
                        || vv.equalsIgnoreCase("1");
                vals.add(val);
            } catch (Exception e) {
            }
        }

        boolean[] vals1 = new boolean[vals.size()];
        int index = 0;
        for (Boolean vi : vals) {
            vals1[index++] = vi.booleanValue();
        }
        return vals1;
    }
}
