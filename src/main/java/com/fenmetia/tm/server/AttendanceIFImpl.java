/*
 * Validates and records employee clock-in and clock-out against configured attendance locations
 * using network-address and GPS checks. It also lets administrators edit records, shift settings
 * and locations, and builds the organization tree and attendance reports. Clock-in and clock-out
 * requests pass through validateClockIn or validateClockOut, which check the timestamp and then
 * call validateAgainstLocation before a record goes to the record DAO. Clock-out also needs
 * getCurrentAttendanceRecord to find an open record within the shift limit. Administrative writes
 * call checkUserPermission first, and reports expand the getCompanyUsers tree into user keys and a
 * row order.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.StringUtil;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.AttendanceLocation;
import com.fenmetia.tm.data.AttendanceModLog;
import com.fenmetia.tm.data.AttendanceRecord;
import com.fenmetia.tm.data.AttendanceSetting;
import com.fenmetia.tm.data.AttendanceTreeNode;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.AttendanceLocationDaoIF;
import com.fenmetia.tm.data.dao.AttendanceModLogDaoIF;
import com.fenmetia.tm.data.dao.AttendanceRecordDao;
import com.fenmetia.tm.data.dao.AttendanceRecordDaoIF;
import com.fenmetia.tm.data.dao.AttendanceSettingDaoIF;
import com.fenmetia.tm.data.dao.OrganizationDaoIF;
import com.fenmetia.tm.data.dao.UserDaoIF;
import com.fenmetia.tm.server.validator.JSONValidator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.CaseFormat;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.lang.Nullable;
import org.springframework.stereotype.Service;

@Service
public class AttendanceIFImpl implements AttendanceIF {
    private static final Logger logger = LoggerFactory.getLogger(AttendanceIFImpl.class);

    @Autowired
    private Application app;

    @Autowired
    private AttendanceRecordDaoIF attendanceRecordDaoIF;

    @Autowired
    private AttendanceSettingDaoIF attendanceSettingDaoIF;

    @Autowired
    private AttendanceLocationDaoIF attendanceLocationDaoIF;

    @Autowired
    private UserDaoIF userDaoIF;

    @Autowired
    private OrganizationDaoIF organizationDaoIF;

    @Autowired
    private AttendanceModLogDaoIF attendanceModLogDaoIF;

    /**
     * Shift limit in hours used when a company has no saved setting; getCurrentAttendanceRecord
     * still clamps whatever limit it gets into SHIFT_LENGTH_MIN..SHIFT_LENGTH_MAX.
     */
    public static final int DEFAULT_SHIFT_MAX_LENGTH = 12;

    /**
     * Inclusive bounds in hours that validateShiftLength enforces on a submitted shiftMaxLength
     * and that getCurrentAttendanceRecord clamps a stored value into.
     */
    public static final int SHIFT_LENGTH_MIN = 8;

    public static final int SHIFT_LENGTH_MAX = 24;

    public static final String DEFAULT_IP_MASK = "255.255.255.0";

    private static final String DATE_FORMAT = "yyyy-MM-dd";

    private static final SimpleDateFormat dateFormatter = new SimpleDateFormat(DATE_FORMAT);

    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm";

    private static final SimpleDateFormat dateTimeFormatter = new SimpleDateFormat(DATE_TIME_FORMAT);

    /**
     * Twelve-hour clock with the locale's AM/PM marker placed before the hour, used only for
     * modification-log timestamps.
     */
    private static final String MODIFIED_AT_FORMAT = "yyyy-MM-dd a hh:mm";

    /**
     * Shared Jackson mapper both toJSON methods use to serialize the whole bean before the date
     * fields are overwritten.
     */
    private static final ObjectMapper objectMapper = new ObjectMapper();

    /**
     * Keys validateRequired checks on clock-in and clock-out requests; each must be present and
     * non-null and needs an entry in the matching label map, which supplies the resource key that
     * starts its message.
     */
    public static final String[] REQUIRED_SIGN_IN_JSON_KEYS = {"clockIn"}; // keys that require non-null value
    public static final String[] REQUIRED_SIGN_OUT_JSON_KEYS = {"clockOut"}; // keys that require non-null value

    public final Map<String, String> REQUIRED_SIGN_IN_JSON_FIELD_NAME = new HashMap<>() // mapping fields to message label
    {{
        put("clockIn", "wm.label.attendance.clocked_in");
    }};

    public final Map<String, String> REQUIRED_SIGN_OUT_JSON_FIELD_NAME = new HashMap<>() // mapping fields to message label
    {{
        put("clockOut", "wm.label.attendance.clocked_out");
    }};

    /**
     * Prefixes that keep organization and user keys apart inside the tree built by
     * getCompanyUsers, so equal numbers never collide: "O_5" is organization 5 and "U_5" is user
     * 5.
     */
    private final String ORGANIZATION_PREFIX = "O_";
    private final String USER_PREFIX = "U_";

    /**
     * Adds a message for each key that is missing or null in the request.
     *
     * @param request    The request JSON
     * @param rb         Resource bundle
     * @param keys       Keys to validate
     * @param fieldNames Message labels of the keys
     * @param ve         Collects the messages
     */
    protected void validateRequired(JSONObject request, CtuResourceBundle rb,
                                    String[] keys, Map<String, String> fieldNames,
                                    ValidationException ve) {
        // Keys whose labels resolve to the same text would produce identical messages; the set
        // adds each distinct message once.
        HashSet<String> added = new HashSet<>();
        for (String key : keys) {
            if (!request.has(key) || request.isNull(key)) {
                StringBuilder buffer = new StringBuilder();
                buffer.append(rb.getString(fieldNames.get(key))).append(" ")
                    .append(rb.getString("msg.error.attendance.should_not_be_empty"));

                if (!added.contains(buffer.toString())) {
                    added.add(buffer.toString());
                    ve.addMessage(buffer.toString());
                }
            }
        }
    }

    /**
     * Adds an "invalid input" message when the value under key cannot be read with getLong, which
     * covers a missing key as well as text that is not a number; name is the already-localized
     * label placed in front.
     */
    protected void validateTimestamp(JSONObject request, CtuResourceBundle rb,
                                     String key, String name, ValidationException ve) {
        try {
            request.getLong(key);
        } catch (Exception e) {
            ve.addMessage(name + " " + rb.getString("msg.error.attendance.invalid_input"));
        }
    }

    /**
     * Haversine great-circle distance between two points given in degrees; with the radius 6371000
     * the result is in meters, the unit validateAgainstLocation compares to distTolerance.
     * Example: (0,0) to (0,1) gives dLon 0.017453 rad, a about 7.615e-5, c about 0.017453, so
     * about 111,195 m.
     */
    protected double computeGPSLocation(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians((lat2 - lat1));
        double dLon = Math.toRadians((lon2 - lon1));
        double earthRadiusKm = 6371000;

        lat1 = Math.toRadians(lat1);
        lat2 = Math.toRadians(lat2);

        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
            Math.sin(dLon / 2) * Math.sin(dLon / 2) * Math.cos(lat1) * Math.cos(lat2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

        return earthRadiusKm * c;
    }

    public static long convertToMask(String ip) {
        long mask = 0;
        try {
            String[] parts = ip.split("\\.");
            for (int i = 0; i < 4; i++) {
                mask += (long) Integer.parseInt(parts[i]) << (24 - (8 * i));
            }
        } catch (Exception ignore) {
        }

        return mask;
    }

    /**
     * Loads the location named by locationKey and checks the request against it, returning the
     * location on success. A required IP check runs first and a match ends validation at once,
     * skipping GPS. When GPS is also required its result alone decides, because ve is replaced and
     * IP messages are dropped; when only IP is required a mismatch is thrown at the end.
     */
    @Override
    public AttendanceLocation validateAgainstLocation(JSONObject request, CtuResourceBundle rb) throws ValidationException {
        ValidationException ve = new ValidationException();
        AttendanceLocation location = null;
        try {
            // A missing or non-integer locationKey, or any DAO failure, lands in the catch below
            // and is reported as no location.
            Optional<AttendanceLocation> result = attendanceLocationDaoIF.find(request.getInt("locationKey"));
            if (result.isPresent()) {
                location = result.get();
            }
        } catch (Exception ignore) {
            ve.addMessage(rb.getString("msg.error.attendance.no_location"));
            throw ve;
        }

        // Disabled locations are treated as if they did not exist.
        if (location == null || location.isDisabled()) {
            ve.addMessage(rb.getString("msg.error.attendance.no_location"));
            throw ve;
        }

        if (location.isIPRequired()) {
            // validate IP
            if (request.has("ip")) {
                long m1 = convertToMask(request.getString("ip"));
                long m2 = convertToMask(location.getTargetIp());
                long mask = convertToMask(location.getTargetIpMask());
                if ((m1 & mask) != (m2 & mask)) {
                    ve.addMessage(rb.getString("msg.error.attendance.incorrect_network"));
                }
            } else {
                ve.addMessage(rb.getString("msg.error.attendance.incorrect_network"));
            }

            // If IP matches, the GPS check is skipped
            if (!ve.hasMessage()) {
                return location;
            }
        }

        if (location.isGPSRequired()) {
            // A fresh exception discards the IP failure messages, so a location needing both
            // checks accepts a client that fails IP but is within GPS range.
            ve = new ValidationException();
            if (request.has("latitude") && request.has("longitude")) {
                try {
                    double dist = computeGPSLocation(request.getDouble("latitude"),
                        request.getDouble("longitude"),
                        location.getLatitude(),
                        location.getLongitude());

                    // Distance in meters
                    if (dist > location.getDistTolerance()) {
                        // When IP was also required the client has failed both checks by now, so
                        // the messages name both causes.
                        if (location.isIPRequired()) {
                            ve.addMessage(rb.getString("msg.error.attendance.incorrect_network_or_too_far_away1"));
                            ve.addMessage(rb.getString("msg.error.attendance.incorrect_network_or_too_far_away2"));
                        } else {
                            ve.addMessage(rb.getString("msg.error.attendance.too_far_away"));
                        }
                        // The hint fills the bundle's format pattern with the measured distance
                        // and the tolerance, both in meters.
                        String msg = String.format(rb.getString("msg.error.attendance.distance_hint"),
                            dist, location.getDistTolerance());
                        ve.addMessage(msg);
                    }
                } catch (Exception e) {
                    // A latitude or longitude that getDouble cannot read is reported as invalid
                    // GPS rather than missing GPS.
                    ve.addMessage(rb.getString("msg.error.attendance.gps_is_invalid"));
                }
            } else {
                ve.addMessage(rb.getString("msg.error.attendance.gps_is_required"));
            }
        }

        if (ve.hasMessage()) {
            throw ve;
        }

        return location;
    }

    /**
     * Perform basic validation on the input JSON content
     *
     * @param request JSON input
     * @param rb      Resource bundle
     * @throws ValidationException If there is any data missing/not satisfied
     */
    @Override
    public AttendanceLocation validateClockIn(JSONObject request, CtuResourceBundle rb) throws ValidationException {
        // Stages run in order and each throws before the next: clockIn present, then readable as a
        // long, then the location checks whose result is returned.
        ValidationException ve = new ValidationException();

        validateRequired(request, rb, REQUIRED_SIGN_IN_JSON_KEYS, REQUIRED_SIGN_IN_JSON_FIELD_NAME, ve);

        if (ve.hasMessage()) {
            throw ve;
        }

        validateTimestamp(request, rb, "clockIn", rb.getString("wm.label.attendance.clocked_in"), ve);

        if (ve.hasMessage()) {
            throw ve;
        }

        return validateAgainstLocation(request, rb);
    }

    @Override
    public AttendanceLocation validateClockOut(JSONObject request, CtuResourceBundle rb) throws ValidationException {
        // Same staged checks as validateClockIn applied to clockOut; the returned location is the
        // one clockOut stores as the clock-out location.
        ValidationException ve = new ValidationException();

        validateRequired(request, rb, REQUIRED_SIGN_OUT_JSON_KEYS, REQUIRED_SIGN_OUT_JSON_FIELD_NAME, ve);

        if (ve.hasMessage()) {
            throw ve;
        }

        validateTimestamp(request, rb, "clockOut", rb.getString("wm.label.attendance.clocked_out"), ve);

        if (ve.hasMessage()) {
            throw ve;
        }

        return validateAgainstLocation(request, rb);
    }

    @Override
    public AttendanceSetting getAttendanceSetting(int companyKey, CtuResourceBundle rb) {
        // Returns the saved setting, or an unsaved default with a 12-hour limit when the company
        // has none, so callers always get a setting.
        Optional<AttendanceSetting> setting = attendanceSettingDaoIF.query(companyKey);
        if (setting.isEmpty()) {
            AttendanceSetting defaultSetting = new AttendanceSetting();
            defaultSetting.setCompanyKey(companyKey);
            defaultSetting.setShiftMaxLength(DEFAULT_SHIFT_MAX_LENGTH);
            return defaultSetting;
        }
        return setting.get();
    }

    /**
     * Throws a single message: required when JSONValidator.isEmpty reports the key, invalid when
     * getInt fails on a non-blank value (required if it is blank), and invalid outside 8..24
     * inclusive, so 8 and 24 pass while 7 and 25 fail.
     */
    protected void validateShiftLength(JSONObject request, CtuResourceBundle rb) throws ValidationException {
        String key = "shiftMaxLength";
        int shiftMaxLength = 0;

        if (JSONValidator.isEmpty(request, key)) {
            ValidationException ve = new ValidationException();
            ve.addMessage(rb.getString("msg.error.attendance.reset_time_is_required"));
            throw ve;
        } else {
            try {
                shiftMaxLength = request.getInt(key);
            } catch (Exception e) {
                String message = rb.getString("msg.error.attendance.invalid_reset_time");
                if (JSONValidator.isEmptyOrBlank(request, key)) {
                    message = rb.getString("msg.error.attendance.reset_time_is_required");
                }

                ValidationException ve = new ValidationException();
                ve.addMessage(message);
                throw ve;
            }

            if (shiftMaxLength < SHIFT_LENGTH_MIN || shiftMaxLength > SHIFT_LENGTH_MAX) {
                ValidationException ve = new ValidationException();
                ve.addMessage(rb.getString("msg.error.attendance.invalid_reset_time"));
                throw ve;
            }
        }
    }

    /**
     * Only admins may change the setting; the value is read again with getInt after
     * validateShiftLength has confirmed it is an integer in range.
     */
    @Override
    public AttendanceSetting saveAttendanceSetting(JSONObject request, User user) throws ValidationException {
        try {
            checkUserPermission(user);
            CtuResourceBundle rb = user.getResourceBundle();

            validateShiftLength(request, rb);

            AttendanceSetting setting = new AttendanceSetting();
            setting.setCompanyKey(user.getCompanyKey());
            setting.setShiftMaxLength(request.getInt("shiftMaxLength"));

            attendanceSettingDaoIF.saveAttendanceSetting(setting);

            return setting;
        } catch (ValidationException ve) {
            throw ve;
        } catch (Exception e) {
            // Any other exception, including the AccessViolationServerException from
            // checkUserPermission, is turned into a ValidationException carrying that exception's
            // toString.
            ValidationException ve = new ValidationException();
            ve.addMessage(e.toString());
            throw ve;
        }
    }

    /**
     * Returns the user's latest record only while it is still open and inside the shift window,
     * otherwise throws with the matching message; clockOut relies on this to pick the record it
     * closes.
     */
    @Override
    public AttendanceRecord getCurrentAttendanceRecord(User user) throws ValidationException {
        AttendanceSetting setting = getAttendanceSetting(user.getCompanyKey(), user.getResourceBundle());
        Optional<AttendanceRecord> q = attendanceRecordDaoIF.queryLast(user.getCompanyKey(), user.getUserKey());
        if (q.isEmpty()) {
            ValidationException ve = new ValidationException();
            ve.addMessage(user.getResourceBundle().getString("msg.error.attendance.not_clock_in"));
            throw ve;
        }

        if (q.get().getClockOut() != null) {
            ValidationException ve = new ValidationException();
            ve.addMessage(user.getResourceBundle().getString("msg.error.attendance.already_clock_out"));
            throw ve;
        }

        // A null clockIn counts as clocked in at epoch zero, so the difference is huge and the
        // record is treated as past its shift.
        long clockInTimeDiff = System.currentTimeMillis() -
            (q.get().getClockIn() == null ? 0 : q.get().getClockIn().getTime());

        // <shift>:59 is also limit, so -1 millis at the ending
        long shiftMaxLength = Math.min(Math.max(setting.getShiftMaxLength(), SHIFT_LENGTH_MIN), SHIFT_LENGTH_MAX);
        // The limit is the clamped hours plus one minute less one millisecond; with 12 hours that
        // is 12*3600*1000 + 60000 - 1 = 43,259,999 ms, so a clock-in at 08:00 may clock out until
        // 20:00:59.999.
        long shiftLengthMillis = shiftMaxLength * 3600 * 1000 + 60 * 1000 - 1;
        if (clockInTimeDiff >= shiftLengthMillis) {
            ValidationException ve = new ValidationException();
            ve.addMessage(user.getResourceBundle().getString("msg.error.attendance.exceed_clock_out_time"));
            throw ve;
        }

        return q.get();
    }

    /**
     * Calls onMissing when the key is absent or not an integer, or names a location that does not
     * exist or is disabled; with a null onMissing it only performs the lookup.
     */
    protected void checkLocationExists(JSONObject request, String key, @Nullable JSONValidator.OnMissing onMissing) {
        try {
            Optional<AttendanceLocation> result = attendanceLocationDaoIF.find(request.getInt(key));
            if ((result.isEmpty() || result.get().isDisabled()) && onMissing != null) {
                onMissing.missing();
            }
        } catch (Exception ignore) {
            if (onMissing != null) {
                onMissing.missing();
            }
        }
    }

    /**
     * Admin creation or edit of a full record. All input errors are collected before any is
     * thrown; then the built record is checked for overlap, clock order and shift length, in that
     * order, each failure thrown alone.
     */
    @Override
    public AttendanceRecord saveRecord(JSONObject request, User user)
        throws ValidationException, AccessViolationServerException {
        checkUserPermission(user);

        ValidationException ve = new ValidationException();
        CtuResourceBundle rb = user.getResourceBundle();

        JSONValidator.checkDateTime(request, "clockIn",
            () -> ve.addMessage(rb.getString("msg.error.attendance.clock_in_time_is_required")),
            () -> ve.addMessage(rb.getString("msg.error.attendance.clock_in_time_invalid")));
        checkLocationExists(request, "clockInLocationKey",
            () -> ve.addMessage(rb.getString("msg.error.attendance.clock_in_location_is_required")));

        // clockOut and clockOutLocationKey go together; when oneKeyMissing flags the pair, one
        // message covers both.
        if (JSONValidator.oneKeyMissing(request, List.of("clockOut", "clockOutLocationKey"))) {
            ve.addMessage(rb.getString("msg.error.attendance.clock_out_location_and_time_required"));
        } else {
            JSONValidator.checkDateTime(request, "clockOut", null,
                () -> ve.addMessage(rb.getString("msg.error.attendance.clock_out_time_invalid")));

            // The clock-out location is only checked when a clock-out time is actually given.
            if (!JSONValidator.isEmptyOrBlank(request, "clockOut")) {
                checkLocationExists(request, "clockOutLocationKey",
                    () -> ve.addMessage(rb.getString("msg.error.attendance.clock_out_location_is_required")));
            }
        }

        if (ve.hasMessage()) {
            throw ve;
        }

        try {
            // Times arrive here as "yyyy-MM-dd HH:mm" text, unlike clockIn and clockOut, which
            // take epoch milliseconds.
            SimpleDateFormat dateFormatter = new SimpleDateFormat(DATE_FORMAT);
            SimpleDateFormat dateTimeFormatter = new SimpleDateFormat(DATE_TIME_FORMAT);
            AttendanceRecord record = new AttendanceRecord();
            record.setAttRecordObjKey(request.getInt("attRecordObjKey"));
            record.setCompanyKey(user.getCompanyKey());
            record.setUserKey(request.getInt("userKey"));

            Timestamp clockIn = new Timestamp(dateTimeFormatter.parse(request.getString("clockIn")).getTime());
            record.setClockIn(AttendanceRecordDao.toEndOfMinute(clockIn));
            // attendanceDate is the parsed clockIn with its time dropped by formatting to
            // "yyyy-MM-dd" and parsing back, so a clockIn of 23:30 gives that same day at 00:00.
            record.setAttendanceDate(dateFormatter.parse(dateFormatter.format(clockIn)));
            record.setClockInLocationKey(request.getInt("clockInLocationKey"));

            // A blank clockOut leaves the record open, with no clock-out location.
            if (!JSONValidator.isEmptyOrBlank(request, "clockOut")) {
                Timestamp clockOut = new Timestamp(dateTimeFormatter.parse(request.getString("clockOut")).getTime());
                record.setClockOut(clockOut);
                record.setClockOutLocationKey(request.getInt("clockOutLocationKey"));
            }

            // findIntersect receives the complete record, key included, before any time-order
            // check runs.
            if (attendanceRecordDaoIF.findIntersect(record)) {
                ve.addMessage(rb.getString("msg.error.attendance.intersect_clock"));
                throw ve;
            }

            // Equal times are rejected too, so clock-out must be strictly later than the stored
            // clock-in.
            if (record.getClockOut() != null && record.getClockIn() != null &&
                record.getClockOut().getTime() <= record.getClockIn().getTime()) {
                ve.addMessage(rb.getString("msg.error.attendance.clock_out_early_than_clock_in"));
                throw ve;
            }

            AttendanceSetting setting = getAttendanceSetting(user.getCompanyKey(), user.getResourceBundle());
            // Uses the stored limit without the clamp or the extra minute applied in
            // getCurrentAttendanceRecord; with 12 hours any span above 43,200,000 ms is refused.
            if (record.getClockOut() != null && record.getClockIn() != null &&
                (record.getClockOut().getTime() - record.getClockIn().getTime()) > (setting.getShiftMaxLength() * 3600_000L)) {
                ve.addMessage(rb.getString("msg.error.attendance.clock_in_clock_out_exceeds_reset_time"));
                throw ve;
            }

            // description is optional and passed as null when absent.
            return attendanceRecordDaoIF.save(record, user, request.has("description") ? request.getString("description") : null);
        } catch (ValidationException v) {
            throw v;
        } catch (Exception e) {
            // Unexpected errors are logged and returned as a ValidationException holding the
            // exception text, added to the same ve.
            logger.error("fail to save attendance record", e);
            ve.addMessage(e.toString());
            throw ve;
        }
    }

    /**
     * Self-service clock-in: validates the request, then builds a new record stamped with the
     * request's epoch-millisecond clockIn. GPS data is best effort, since failures there are
     * logged and the record is still saved.
     */
    @Override
    public void clockIn(JSONObject request, User user) throws ValidationException, ParseException {
        AttendanceLocation location = validateClockIn(request, user.getResourceBundle());

        long t = request.getLong("clockIn");
        AttendanceRecord record = new AttendanceRecord();
        record.setCompanyKey(user.getCompanyKey());
        record.setUserKey(user.getUserKey());
        // attendanceDate receives the full instant, not a midnight-truncated day.
        record.setAttendanceDate(new Date(t));
        record.setClockIn(new Timestamp(t));

        if (request.has("ip")) {
            record.setClockInIp(request.getString("ip"));
        }

        record.setClockInLocationKey(request.getInt("locationKey"));

        try {
            // After a passing IP check validateAgainstLocation returns before reading coordinates,
            // so latitude and longitude may be absent here; getDouble then throws and the outer
            // catch logs it.
            if (location != null && location.isGPSRequired()) {
                double lat = location.getLatitude();
                double lon = location.getLongitude();

                record.setClockInDist(computeGPSLocation(request.getDouble("latitude"),
                    request.getDouble("longitude"),
                    lat,
                    lon));

                record.setClockInGps(String.format("%.6f,%.6f", request.getDouble("latitude"), request.getDouble("longitude")));
            } else {
                try {
                    // For locations without a GPS requirement, coordinates are still stored when
                    // the client sends them and silently skipped otherwise.
                    record.setClockInGps(String.format("%.6f,%.6f", request.getDouble("latitude"), request.getDouble("longitude")));
                } catch (Exception ignore) {
                }
            }
            logger.info("user {} clock in at: {} ({} m)", user.getUserID(), record.getClockInGps(), record.getClockInDist());
        } catch (Exception e) {
            logger.error("fail to compute gps", e);
        }

        attendanceRecordDaoIF.clockIn(record, user);
    }

    /**
     * Closes the record returned by getCurrentAttendanceRecord, which throws if there is none, if
     * it is already closed or if the shift window has passed; request validation runs first and
     * GPS is handled as in clockIn.
     */
    @Override
    public void clockOut(JSONObject request, User user) throws ValidationException, ParseException {
        AttendanceLocation location = validateClockOut(request, user.getResourceBundle());
        long t = request.getLong("clockOut");

        AttendanceRecord record = getCurrentAttendanceRecord(user);
        record.setClockOut(new Timestamp(t));

        if (request.has("ip")) {
            record.setClockOutIp(request.getString("ip"));
        }

        // The validated locationKey is stored as the clock-out location.
        record.setClockOutLocationKey(request.getInt("locationKey"));

        try {
            if (location != null && location.isGPSRequired()) {
                double lat = location.getLatitude();
                double lon = location.getLongitude();

                record.setClockOutDist(computeGPSLocation(request.getDouble("latitude"),
                    request.getDouble("longitude"),
                    lat,
                    lon));

                record.setClockOutGps(String.format("%.6f,%.6f", request.getDouble("latitude"), request.getDouble("longitude")));
            } else {
                try {
                    record.setClockOutGps(String.format("%.6f,%.6f", request.getDouble("latitude"), request.getDouble("longitude")));
                } catch (Exception ignore) {
                }
            }
        } catch (Exception e) {
            logger.error("fail to compute gps dist", e);
        }

        attendanceRecordDaoIF.clockOut(record, user);
    }

    @Override
    public void archive(Set<Integer> attRecordObjKeys, boolean archived, User user) {
        attendanceRecordDaoIF.setArchived(attRecordObjKeys, archived, user);
    }

    @Override
    public List<AttendanceRecord> queryByUser(int companyKey, int userKey, Date after, boolean showArchived) {
        return attendanceRecordDaoIF.queryByUser(companyKey, userKey, after, showArchived);
    }

    @Override
    public List<Map<String, String>> loadUsers(Company company, boolean showArchived) {
        // Returns the user rows from getUserNodes unchanged; getCompanyUsers places the same rows
        // in the tree.
        return userDaoIF.getUserNodes(company.getCompanyKey(), showArchived);
    }

    /**
     * Builds the company tree: organizations keyed "O_"+orgObjKey under "O_"+parentObjKey, and
     * users keyed "U_"+userKey under "O_"+orgObjKey. The root is "O_0", so only organizations
     * whose parentObjKey is 0 hang from it, and nodes not reachable from it are left out of the
     * result.
     */
    @Override
    public AttendanceTreeNode getCompanyUsers(Company company, boolean showArchivedOrg, boolean showArchivedUser) {
        List<Map<String, String>> organizations = organizationDaoIF.getOrganizationNodes(company.getCompanyKey(), showArchivedOrg);
        List<Map<String, String>> users = userDaoIF.getUserNodes(company.getCompanyKey(), showArchivedUser);

        Map<String, List<AttendanceTreeNode>> orgAdj = new HashMap<>();
        Map<String, List<AttendanceTreeNode>> userAdj = new HashMap<>();

        for (Map<String, String> org : organizations) {
            String parentObjKey = ORGANIZATION_PREFIX + org.get("parentObjKey");

            List<AttendanceTreeNode> c = orgAdj.computeIfAbsent(parentObjKey, key -> new ArrayList<>());

            AttendanceTreeNode node = new AttendanceTreeNode();
            node.setKey(ORGANIZATION_PREFIX + org.get("orgObjKey"));
            node.setId(org.get("orgId"));
            node.setName(org.get("orgName"));
            node.setParentKey(parentObjKey);
            node.setSeqNo(org.get("seqNo"));
            node.setType('O');

            c.add(node);
        }

        for (Map<String, String> u : users) {
            String orgObjKey = ORGANIZATION_PREFIX + u.get("orgObjKey");

            List<AttendanceTreeNode> c = userAdj.computeIfAbsent(orgObjKey, key -> new ArrayList<>());

            AttendanceTreeNode node = new AttendanceTreeNode();
            node.setKey(USER_PREFIX + u.get("userKey"));
            node.setId(u.get("userId"));
            node.setName(u.get("userName"));
            node.setParentKey(orgObjKey);
            node.setSeqNo(u.get("seqNo"));
            node.setOrgSupervisor("Y".equalsIgnoreCase(u.get("isOrgSupervisorFlag")));
            node.setExtDirectedOrgs(u.get("extDirectedOrgList"));
            node.setType('U');

            c.add(node);

            // A user who directs other organizations is also listed under each of them as a clone
            // with the supervisor flag cleared and the extDirector flag set; entries whose key
            // already matches the user's key are not added twice.
            for (String ext : node.getExtDirectedOrgs()) {
                List<AttendanceTreeNode> c2 = userAdj.computeIfAbsent(ORGANIZATION_PREFIX + ext, key -> new ArrayList<>());
                if (c2.stream().filter(node2 -> node2.getKey().equals(node.getKey())).findFirst().isEmpty()) {
                    AttendanceTreeNode node2 = node.clone();
                    node2.setOrgSupervisor(false);
                    node2.setExtDirector(true);
                    c2.add(node2);
                }
            }
        }

        AttendanceTreeNode root = new AttendanceTreeNode();
        root.setName(company.getCompanyName());
        root.setId(company.getCompanyId());
        root.setParentKey("0");
        root.setKey("O_0");
        root.setType('O');

        // Perform the BFS to build up the trees
        HashSet<String> visited = new HashSet<>();
        LinkedList<AttendanceTreeNode> q = new LinkedList<>();
        q.push(root);
        while (!q.isEmpty()) {
            // Each pass of the inner loop drains one level of the queue; only organization nodes
            // are queued, so only they receive child lists.
            for (int size = q.size(); size > 0; size--) {
                AttendanceTreeNode node = q.pollFirst();

                // The visited set stops a key from being expanded twice, for example when
                // organization parent links form a loop.
                if (node == null || visited.contains(node.getKey())) {
                    continue;
                }

                visited.add(node.getKey());

                // Children are the organization's users sorted by their natural order, followed by
                // its sub-organizations in query order.
                List<AttendanceTreeNode> children = new ArrayList<>();
                if (userAdj.containsKey(node.getKey())) {
                    children.addAll(userAdj.get(node.getKey()));
                    Collections.sort(children);
                }

                if (orgAdj.containsKey(node.getKey())) {
                    children.addAll(orgAdj.get(node.getKey()));
                    q.addAll(orgAdj.get(node.getKey()));
                }

                node.setChildrenNodes(children);
            }
        }

        return root;
    }

    @Override
    public List<AttendanceModLog> loadLogs(int attRecordObjKey) {
        return attendanceModLogDaoIF.query(attRecordObjKey);
    }

    /**
     * Collects the keys of every user node at or below the given node by stripping "U_", so "U_42"
     * adds 42. A null node, such as an organization findOrgInNode did not find, adds nothing, and
     * keys that do not parse are skipped.
     */
    protected void addAllUserInNode(AttendanceTreeNode user, Set<Integer> userKeys) {
        if (user == null) {
            return;
        }

        if (user.getType() == 'U') {
            try {
                userKeys.add(Integer.parseInt(user.getKey().substring(USER_PREFIX.length())));
            } catch (Exception ignore) {
            }
            return;
        }

        if (user.getChildrenNodes() != null) {
            for (AttendanceTreeNode child : user.getChildrenNodes()) {
                addAllUserInNode(child, userKeys);
            }
        }
    }

    /**
     * Depth-first search for the organization node keyed "O_"+orgObjKey; returns the first match
     * or null.
     */
    protected AttendanceTreeNode findOrgInNode(AttendanceTreeNode node, int orgObjKey) {
        if (node == null) {
            return null;
        }

        if (node.getType() == 'O' && (ORGANIZATION_PREFIX + orgObjKey).equals(node.getKey())) {
            return node;
        }

        if (node.getChildrenNodes() != null) {
            for (AttendanceTreeNode child : node.getChildrenNodes()) {
                AttendanceTreeNode result = findOrgInNode(child, orgObjKey);
                if (result != null) {
                    return result;
                }
            }
        }

        return null;
    }

    /**
     * Assigns each user a 1-based position by first appearance in a depth-first walk, keyed by
     * userId. Example: root with users A and B and sub-organization X holding user C gives A=1,
     * B=2, C=3. A userId already in the map keeps its first position.
     */
    protected void findUserOrder(AttendanceTreeNode node, Set<String> visited, Map<String, Integer> order) {
        if (node == null) {
            return;
        }

        if (visited.contains(node.getKey())) {
            return;
        }

        visited.add(node.getKey());

        // Perform DFS and create the order
        if (node.getChildrenNodes() != null) {
            for (AttendanceTreeNode child : node.getChildrenNodes()) {
                findUserOrder(child, visited, order);
                // size is read after the recursion into the child, so numbering continues after
                // any users found beneath it.
                int size = order.size();
                if (!order.containsKey(child.getId()) && child.getType() == 'U') {
                    order.put(child.getId(), size + 1);
                }
            }
        }
    }

    /**
     * query is Base64 of a JSON object with required userKeys, start and end ("yyyy-MM-dd"), and
     * optional orgKeys, showArchivedOrg and showArchivedUser. The chosen users are those listed
     * plus every user under each listed organization, sub-organizations included.
     */
    @Override
    public List<Map<String, Object>> getAttendanceReportData(Company company,String query) throws ParseException {
        String jsonQuery = new String(Base64.getDecoder().decode(query));
        JSONObject q = new JSONObject(jsonQuery);
        Set<Integer> userKeys = new HashSet<>();
        JSONArray userKeyArray = q.getJSONArray("userKeys");
        JSONArray orgKeyArray = q.has("orgKeys") ? q.getJSONArray("orgKeys") : new JSONArray();
        boolean showArchivedOrg = q.has("showArchivedOrg") && q.getBoolean("showArchivedOrg");
        boolean showArchivedUser = q.has("showArchivedUser") && q.getBoolean("showArchivedUser");

        AttendanceTreeNode root = getCompanyUsers(company, showArchivedOrg, showArchivedUser);
        // An organization key not present in the tree finds null and adds no users.
        for (int i = 0; i < orgKeyArray.length(); i++) {
            AttendanceTreeNode node = findOrgInNode(root, orgKeyArray.getInt(i));
            addAllUserInNode(node, userKeys);
        }

        for (int i = 0; i < userKeyArray.length(); i++) {
            userKeys.add(userKeyArray.getInt(i));
        }

        Set<String> visited = new HashSet<>();
        Map<String, Integer> order = new HashMap<>();
        findUserOrder(root, visited, order);

        SimpleDateFormat dateFormatter = new SimpleDateFormat(DATE_FORMAT);
        SimpleDateFormat dateTimeFormatter = new SimpleDateFormat(DATE_TIME_FORMAT);
        Date queryStart = dateFormatter.parse(q.getString("start"));
        Date queryEnd = dateFormatter.parse(q.getString("end"));

        Set<String> t = Set.of("clockIn", "clockOut");
        Set<String> d = Set.of("attendanceDate");
        return attendanceRecordDaoIF.queryForReport(company.getCompanyKey(),
            userKeys, queryStart, queryEnd).stream()
            .map(ele -> {
                Map<String, Object> entry = new HashMap<>();
                for (String key : ele.keySet()) {
                    // Column names become camelCase keys: "CLOCK_IN_LOCATION" is lowercased to
                    // "clock_in_location" and converted to "clockInLocation".
                    String newKey = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, key.toLowerCase());
                    Object value = ele.get(key);
                    if (value != null) {
                        // clockIn and clockOut become "yyyy-MM-dd HH:mm" text and attendanceDate
                        // becomes "yyyy-MM-dd"; other values pass through unchanged.
                        if (value instanceof java.util.Date && t.contains(newKey)) {
                            value = dateTimeFormatter.format((java.util.Date) value);
                        } else if (value instanceof java.util.Date && d.contains(newKey)) {
                            value = dateFormatter.format((java.util.Date) value);
                        }
                    }
                    entry.put(newKey, value);
                }
                return entry;
            }).sorted((a, b) -> {
                String id1 = a.get("userId") != null ? a.get("userId").toString() : "";
                String id2 = b.get("userId") != null ? b.get("userId").toString() : "";

                // A userId missing from the tree order gets 0, which is also stored, so such rows
                // sort first; rows with the same position keep the DAO's order because sorted is
                // stable on this ordered stream.
                int o1 = order.computeIfAbsent(id1, key -> 0);
                int o2 = order.computeIfAbsent(id2, key -> 0);

                return o1 - o2;
            }).collect(Collectors.toList());
    }

    /**
     * Fills the first sheet of the template loaded from common/sample_basic.xls under the
     * application content root: row 0 gets localized headers, and report rows follow from row 1.
     */
    @Override
    public Workbook createAttendanceReportWorkbook(Company company,User user,String query) throws IOException, ParseException {
        List<Map<String, Object>> data = getAttendanceReportData(company, query);
        FileInputStream fis = new FileInputStream(Paths.get(app.getContentRootDir(), "common", "sample_basic.xls").toString());
        Workbook workbook = WorkbookFactory.create(fis);

        String[] columnHeaders = {"wm.label.rm_obs_org_name", "wm.label.attendance.report.grid.user_name",
            "wm.label.user_id", "wm.label.attendance.attendance_date",
            "wm.label.attendance.clocked_in", "wm.label.attendance.clocked_in_location",
            "wm.label.attendance.clocked_out", "wm.label.attendance.clocked_out_location"};
        // Parallel to columnHeaders by index; each entry names the report map key shown in that
        // column.
        String[] columns = {"orgName", "userName", "userId", "attendanceDate",
            "clockIn", "clockInLocation", "clockOut", "clockOutLocation"};

        CtuResourceBundle rb = user.getResourceBundle();
        Sheet sheet = workbook.getSheetAt(0);
        Row header = sheet.createRow(0);
        for (int i = 0; i < columnHeaders.length; i++) {
            header.createCell(i).setCellValue(rb.getString(columnHeaders[i]));
        }

        for (int i = 0; i < data.size(); i++) {
            Row row = sheet.createRow(i + 1);
            for (int j = 0; j < columns.length; j++) {
                Object value = data.get(i).get(columns[j]);
                // Null values leave their cell uncreated; other values are written as text via
                // toString.
                if (value != null) {
                    row.createCell(j).setCellValue(value.toString());
                }
            }
        }
        return workbook;
    }

    /**
     * Admin create or update of a location; every input problem is collected and thrown together
     * before anything is saved.
     */
    @Override
    public AttendanceLocation saveAttendanceLocation(JSONObject request, User user)
        throws ValidationException, AccessViolationServerException {
        checkUserPermission(user);

        CtuResourceBundle rb = user.getResourceBundle();
        AttendanceLocation location = new AttendanceLocation();
        location.setCompanyKey(user.getCompanyKey());
        ValidationException ve = new ValidationException();

        try {
            if (request.has("locationKey")) {
                location.setLocationKey(request.getInt("locationKey"));
            }
        } catch (Exception ignore) {
        }
        try {
            if (request.has("location")) {
                location.setLocation(request.getString("location"));
            }
        } catch (Exception ignore) {
        }

        // The duplicate-name check runs only when a name is present, so at most one name message
        // is added.
        if (StringUtil.isEmptyOrBlank(location.getLocation())) {
            ve.addMessage(rb.getString("msg.error.attendance.location_is_required"));
        } else if (attendanceLocationDaoIF.isAttendanceLocationRepeat(user.getCompanyKey(), location.getLocation(), location.getLocationKey())) {
            ve.addMessage(rb.getString("msg.error.attendance.location.repeat"));
        }

        // A valid targetIp is stored through the setter and then gets the default mask; a
        // targetIpMask is applied only when a target IP was set, so a mask sent alone is ignored.
        JSONValidator.checkIP(request, "targetIp", location::setTargetIp, () -> ve.addMessage(rb.getString("msg.error.attendance.ip_is_invalid")));
        if (location.getTargetIp() != null) {
            location.setTargetIpMask(DEFAULT_IP_MASK);
        }
        JSONValidator.checkIP(request, "targetIpMask", mask -> {
            if (location.getTargetIp() != null) {
                location.setTargetIpMask(mask);
            }
        }, () -> ve.addMessage(rb.getString("msg.error.attendance.ip_mask_is_invalid")));

        // Latitude, longitude and distTolerance are needed together, then range-checked: latitude
        // -90..90, longitude -180..180, distTolerance above 0.
        if (JSONValidator.oneKeyMissing(request, List.of("latitude", "longitude", "distTolerance"))) {
            ve.addMessage(rb.getString("msg.error.attendance.latitude_longitude_dist_tolerance_is_required"));
        } else {
            JSONValidator.checkDoubleValue(request, "latitude",
                value -> value >= -90 && value <= 90, location::setLatitude, () -> ve.addMessage(rb.getString("msg.error.attendance.latitude_range")));
            JSONValidator.checkDoubleValue(request, "longitude",
                value -> value >= -180 && value <= 180, location::setLongitude, () -> ve.addMessage(rb.getString("msg.error.attendance.longitude_range")));
            JSONValidator.checkDoubleValue(request, "distTolerance",
                value -> value > 0, location::setDistTolerance, () -> ve.addMessage(rb.getString("msg.error.attendance.dist_tolerance_invalid")));
        }

        try {
            // disabled is optional, and an unreadable value is ignored, leaving the location's
            // default in place.
            if (request.has("disabled")) {
                location.setDisabled(request.getBoolean("disabled"));
            }
        } catch (Exception ignore) {
        }

        if (ve.hasMessage()) {
            throw ve;
        }

        attendanceLocationDaoIF.saveAttendanceLocation(location);

        return location;
    }

    @Override
    public void disable(Set<Integer> locationKeys, boolean disabled) {
        attendanceLocationDaoIF.setDisabled(locationKeys, disabled);
    }

    @Override
    public List<AttendanceLocation> getAttendanceLocation(int companyKey, boolean showDisabled) {
        return attendanceLocationDaoIF.query(companyKey, showDisabled);
    }

    @Override
    public boolean canUserAdmin(User user) {
        // Admin rights come from either of two roles.
        return user.hasRole("super_user") || user.hasRole("hrbs_admin");
    }

    @Override
    public void checkUserPermission(User user) throws AccessViolationServerException {
        // Throws with the user's ID in the message when canUserAdmin is false.
        if (!canUserAdmin(user)) {
            throw new AccessViolationServerException(String.format("%s cannot change attendance settings", user.getUserID()));
        }
    }

    /**
     * Serializes the record with Jackson, then overwrites attendanceDate, clockIn and clockOut
     * with text formatted in the given locale; a null date keeps whatever Jackson wrote.
     */
    @Override
    public JSONObject toJSON(AttendanceRecord record, Locale locale) throws JsonProcessingException {
        String jsonText = objectMapper.writeValueAsString(record);
        JSONObject output = new JSONObject(jsonText);

        // Replace the date fields with formatted text
        if (record.getAttendanceDate() != null) {
            SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT, locale);
            output.put("attendanceDate", df.format(record.getAttendanceDate()));
        }
        if (record.getClockIn() != null) {
            SimpleDateFormat df = new SimpleDateFormat(DATE_TIME_FORMAT, locale);
            output.put("clockIn", df.format(record.getClockIn()));
        }
        if (record.getClockOut() != null) {
            SimpleDateFormat df = new SimpleDateFormat(DATE_TIME_FORMAT, locale);
            output.put("clockOut", df.format(record.getClockOut()));
        }

        return output;
    }

    /**
     * Same approach for a modification log: modifiedAt becomes "yyyy-MM-dd a hh:mm", so 14:05
     * prints as the day, the PM marker and 02:05 in an English locale.
     */
    @Override
    public JSONObject toJSON(AttendanceModLog log, Locale locale) throws JsonProcessingException {
        SimpleDateFormat df = new SimpleDateFormat(MODIFIED_AT_FORMAT, locale);

        String jsonText = objectMapper.writeValueAsString(log);
        JSONObject output = new JSONObject(jsonText);
        if (log.getModifiedAt() != null) {
            output.put("modifiedAt", df.format(log.getModifiedAt()));
        }

        return output;
    }
}
