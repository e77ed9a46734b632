/*
 * Builds Oracle SQL fragments for case-insensitive substring and comma-list searches, TO_DATE and
 * TO_TIMESTAMP literals, and date-range conditions, with values written directly into the SQL
 * text. Both LIKE builders lower-case the column and the literal and escape the search text with
 * escapeSpecialCharacters4LikeCondition, using backslash as the ESCAPE character. The day-offset
 * methods compute a bound from the JVM's current local time and format it as yyyy-MM-dd HH:mm:ss,
 * the same layout as the Oracle mask YYYY-MM-DD HH24:MI:SS.
 */
package com.fenmetia.tm.db.oracle;

import com.fenmetia.tm.db.DBUtilBase;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

public class OQDBUtil extends DBUtilBase {

    public OQDBUtil() {
    }

    @Override
    public String genLIKECondition(String fieldName, String contain) {
        StringBuilder clause = new StringBuilder();
        // Applying lower() to both sides makes the match case-insensitive; for contain Ab the
        // literal becomes lower('%Ab%'), which matches a value such as xabz.
        clause.append(" ").append("lower(").append(fieldName).append(")");
        clause.append(" LIKE lower('%");
        clause.append(escapeSpecialCharacters4LikeCondition(contain));
        clause.append("%') ESCAPE '\\' \n");
        return clause.toString();
    }

    @Override
    public String genSelectionLIKECondition(String fieldName, String contain) {
        StringBuilder clause = new StringBuilder();
        // The lower-cased column is wrapped in commas so a search text written as ,x, can match
        // the first and last list elements too.
        clause.append(" ").append("CONCAT(',', ").append("lower(").append(fieldName).append(")").append(", ',')");
        clause.append(" LIKE lower('%");
        clause.append(escapeSpecialCharacters4LikeCondition(contain));
        clause.append("%') ESCAPE '\\' \n");
        return clause.toString();
    }

    /**
     * Generate oracle timestamp based on formatted iso date in Oracle-specific format.
     *
     * @return Date , time string in Oracle-specific timestamp format
     */
    @Override
    public String genDBTimeStamp(String formattedDate) {
        // The incoming string must follow the mask's layout of four-digit year, month, day,
        // 24-hour time with seconds, or TO_DATE fails in the database.
        return String.format("TO_DATE('%s','%s')", formattedDate, "YYYY-MM-DD HH24:MI:SS");
    }

    /**
     * escape characters = \ '
     */
    @Override
    public String escapeSpecialCharacters4LikeCondition(String value) {
        StringBuilder ret = new StringBuilder();
        char c;

        for (int i = 0; i < value.length(); i++) {
            c = value.charAt(i);
            // Doubles backslash, the ESCAPE character of the LIKE builders, and single quote,
            // which would otherwise close the literal.
            if ('\\' == c) {
                ret.append('\\');
            } else if ('\'' == c) {
                ret.append('\'');
            }
            ret.append(c);
        }
        return ret.toString();
    }

    /**
     * escape characters = _ % \ '
     */
    @Override
    public String escapeSpecialCharacters4NonlikeCondition(String value) {
        StringBuilder ret = new StringBuilder();
        char c;

        for (int i = 0; i < value.length(); i++) {
            c = value.charAt(i);
            // Backslash becomes four backslashes, _ and % get two leading backslashes, and a
            // single quote falls through to default so it is written twice.
            switch (c) {
                case '\\':
                    ret.append("\\\\\\\\");
                    break;
                case '_':
                    ret.append("\\\\_");
                    break;
                case '%':
                    ret.append("\\\\%");
                    break;
                case '\'':
                    ret.append('\'');
                default:
                    ret.append(c);
            }
        }
        return ret.toString();
    }

    @Override
    public String genDateTimeStartToEndCondition(String dbDateFiled, Timestamp fromDateTime, Timestamp toDateTime) {
        StringBuilder extraWhere = new StringBuilder();

        if (fromDateTime.toString().isEmpty() && toDateTime.toString().isEmpty()) {
            return extraWhere.toString();
        }

        if (!fromDateTime.toString().isEmpty()) {
            // Each bound begins with AND, so the result is appended after an existing condition
            // and either bound can appear alone.
            extraWhere.append(" AND ");
            extraWhere.append(dbDateFiled);
            extraWhere.append(" >= TO_DATE('");
            // Only the first ten characters of Timestamp.toString(), the yyyy-mm-dd part, are
            // kept, so the time of day is dropped and TO_DATE yields midnight of that day.
            extraWhere.append(fromDateTime.toString().substring(0, 10));
            extraWhere.append("', 'YYYY-MM-DD')");
        }

        if (!toDateTime.toString().isEmpty()) {
            extraWhere.append(" AND ");
            extraWhere.append(dbDateFiled);
            extraWhere.append(" <= TO_DATE('");
            extraWhere.append(toDateTime.toString().substring(0, 10));
            extraWhere.append("', 'YYYY-MM-DD')");
        }

        return extraWhere.toString();
    }

    @Override
    public String generateStartDate(String daysAgo) {
        // Calculate the start date by subtracting daysAgo days from the current date
        int days = Integer.parseInt(daysAgo);
        // truncatedTo(DAYS) sets the time to 00:00:00, so with daysAgo 3 the bound is midnight
        // three days before today in the JVM's default zone; Integer.parseInt throws
        // NumberFormatException on non-numeric text.
        LocalDateTime startDateTime = LocalDateTime.now().minusDays(days).truncatedTo(ChronoUnit.DAYS);
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        String startDateTimeString = startDateTime.format(formatter);
        return String.format("TO_TIMESTAMP('%s', 'YYYY-MM-DD HH24:MI:SS')", startDateTimeString);
    }

    @Override
    public String generateEndDate(String daysAfter) {
        // Calculate the end date by adding daysAfter days to the current date
        int days = Integer.parseInt(daysAfter);
        // The time is set to 23:59:59 of the target day, and the formatter drops any fraction of a
        // second; with daysAfter 0 the bound is the last second of today.
        LocalDateTime endDateTime = LocalDateTime.now().plusDays(days)
                .withHour(23)
                .withMinute(59)
                .withSecond(59);

        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        String endDateTimeString = endDateTime.format(formatter);

        return String.format("TO_TIMESTAMP('%s', 'YYYY-MM-DD HH24:MI:SS')", endDateTimeString);
    }


}
