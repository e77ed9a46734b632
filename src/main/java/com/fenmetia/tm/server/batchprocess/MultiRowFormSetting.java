/*
 * Wraps a FormSetting whose entry names carry a numeric "_N" row suffix, such as name_0 and
 * name_1, and lets callers read values row by row. The constructor runs three steps in a fixed
 * order. First it finds the row count from the highest suffix, then the base field names with the
 * suffix removed, then each row's task_obj_key along with a reverse map from key to row. The last
 * step relies on the row count, so the order matters. Accessors add "_" and the row number to a
 * base name and delegate to the wrapped form. getSingleFormSetting builds an unsuffixed form for
 * one row, and markLabel maps marks from such a form back onto the suffixed names.
 */
package com.fenmetia.tm.server.batchprocess;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormSetting;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MultiRowFormSetting
{
    private final static Logger _cat = LoggerFactory.getLogger(MultiRowFormSetting.class);
    
    private int rowNumbers;
    private int[] oldTaskObjKeys;
    private FormSetting fs;

    /**
     * Rows that lack task_obj_key all store -1, so for key -1 the last such row wins.
     */
    private HashMap<Integer, Integer> taskRowNumbers = new HashMap<Integer, Integer>();
    private String[] baseFieldNames;

    public MultiRowFormSetting(FormSetting fs) throws ServerException
    {
        this.fs = fs;
        init();
    }

    private void init() throws ServerException
    {
        computeRowNumbers();
        computeFieldNames();
        computeOldTaskObjKeys();
    }

    // compute the number of rows in the form from the highest "_number" suffix of the entry names
    private void computeRowNumbers() throws ServerException
    {
        // Example: with the keys name_0, name_2 and title, the row numbers are 1, 3 and -1, so
        // rowCounter becomes 3. The missing row 1 is still counted.
        int rowCounter = 0;
        int rowNumber = 0;

        Iterator<String> iter = fs.keySet().iterator();
        while (iter.hasNext())
        {
            String attrName = iter.next();
            rowNumber = computeRowNumber(attrName);
            if (rowNumber > rowCounter)
            {
                rowCounter = rowNumber;
            }
        }

        // A form with no numeric-suffixed entry is rejected here, so every later step can rely on
        // at least one row.
        if (rowCounter == 0)
        {
            throw new ServerException("there must be 1 task in fs at least");
        }

        if (_cat.isDebugEnabled())
        {
            _cat.debug("rows of this form: " + rowCounter);
        }

        this.rowNumbers = rowCounter;
    }

    // returns the row index after the last "_" plus one, or -1 if the suffix is not numeric
    private int computeRowNumber(String attrName)
    {
        // The greedy .* strips everything up to the last underscore. So "task_obj_key_12" becomes
        // "12" and returns 13. "title" has no underscore, stays unchanged, fails the digit test
        // and returns -1.
        attrName = attrName.replaceAll(".*_", "");

        if (attrName.matches("^[0-9]+$"))
        {
            return Integer.parseInt(attrName) + 1;
        }

        return -1;
    }

    private void computeFieldNames()
    {
        int baseFieldCount = 0;
        String fieldName = "";
        Set<String> _fieldNames = new HashSet<String>();

        // [0-9]* also allows zero digits, so a name ending in a bare underscore matches too and
        // loses that underscore. Names like "task_obj" do not match, because the text after the
        // last underscore is not digits.
        String patternString = ".*_[0-9]*$";
        Pattern pattern = Pattern.compile(patternString);
        Matcher matcher = null;

        // entry names for all the task rows
        Iterator<String> iter = fs.keySet().iterator();
        while (iter.hasNext())
        {
            String attrName = iter.next();
            matcher = pattern.matcher(attrName);

            if (matcher.find())
            {
                // analyse the entry with "_number" after it
                attrName = attrName.replaceAll("_[0-9]*$", "");
                _fieldNames.add(attrName);
            }
        }

        // The order of baseFieldNames follows the HashSet's iteration order, which has no defined
        // sequence.
        baseFieldNames = new String[_fieldNames.size()];
        iter = _fieldNames.iterator();
        StringBuilder log = new StringBuilder();
        while (iter.hasNext())
        {
            fieldName = iter.next();

            if (_cat.isDebugEnabled())
            {
                log.append("found field: ").append(fieldName).append("\n");
            }

            baseFieldNames[baseFieldCount] = fieldName;
            baseFieldCount++;
        }

        if (_cat.isDebugEnabled())
        {
            _cat.debug(log.toString());
        }
    }

    private void computeOldTaskObjKeys()
    {
        oldTaskObjKeys = new int[getRowNumbers()];
        for (int i = 0; i < getRowNumbers(); i++)
        {
            // A row without this entry gets -1 both in the array and as its map key.
            oldTaskObjKeys[i] = fs.getInt("task_obj_key_" + i, -1);
            taskRowNumbers.put(oldTaskObjKeys[i], i);
        }
    }

    public int getRowNumberByObjKey(int objKey)
    {
        // Unknown keys give -1. Key -1 itself finds a row if any row lacked task_obj_key.
        if (taskRowNumbers.get(objKey) == null)
        {
            return -1;
        }

        return taskRowNumbers.get(objKey);
    }

    public boolean containsKey(String name, int rowNumber)
    {
        return fs.containsKey(name + "_" + rowNumber);
    }

    public int getInt(String name, int rowNumber, int defaultValue)
    {
        return fs.getInt(name + "_" + rowNumber, defaultValue);
    }

    public float getFloat(String name, int rowNumber, float defaultValue)
    {
        return fs.getFloat(name + "_" + rowNumber, defaultValue);
    }

    public double getDouble(String name, int rowNumber, double defaultValue, Integer scale)
    {
        return fs.getDouble(name + "_" + rowNumber, defaultValue, defaultValue, scale);
    }

    public String getValue(String name, int rowNumber)
    {
        return fs.getValue(name + "_" + rowNumber);
    }

    /**
     * Unlike the other overloads, this one reads the name exactly as given, with no row suffix,
     * for form-wide entries.
     */
    public String getValue(String name, String defaultValue)
    {
        return fs.getValue(name, defaultValue);
    }

    public String getValue(String name, int rowNumber, String defaultValue)
    {
        return fs.getValue(name + "_" + rowNumber, defaultValue);
    }

    @SuppressWarnings("unchecked")
    public FormSetting getSingleFormSetting(int rowNumber)
    {
        // This local variable hides the wrapped form field. The new form holds only unsuffixed
        // base names, so code written for one row can use it as an ordinary form.
        FormSetting fs = new FormSetting();
        for (String baseFieldName : baseFieldNames)
        {
            fs.put(baseFieldName, getValue(baseFieldName, rowNumber));
        }
        return fs;
    }

    public void markLabel(FormSetting singleTaskFS, int rowNumber)
    {
        HashMap<String, String> markedMap = singleTaskFS.getMarkedMap();
        if (markedMap.isEmpty())
        {
            return;
        }

        for (String fieldName : markedMap.keySet())
        {
            // Marks are applied to the wrapped multi-row form under their suffixed names, not to
            // singleTaskFS.
            fs.markLabel(fieldName + "_" + rowNumber);
        }
    }

    // number of rows computed in computeRowNumbers
    public int getRowNumbers()
    {
        return rowNumbers;
    }

    public int[] getOldTaskObjKeys()
    {
        return oldTaskObjKeys;
    }
}
