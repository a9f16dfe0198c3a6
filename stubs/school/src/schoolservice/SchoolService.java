/*
 * Stand-in for the school's web service (the ASMX services the app calls), used by the app's
 * tests and its start command. It is a small working replacement for the real service, which
 * cannot be had here: it listens on 127.0.0.1 only, reads the school's data from plain text files
 * (one per kind, '|' separated, '#' comments) when it starts and keeps it in memory; whatever the
 * app changes (registrations, leaves, alerts, queries, replies, app details) stays in memory only.
 *
 * Every service call is a form POST (parameters may also come in the query string) dispatched on
 * the last path segment, the method name, case-insensitively, whatever the prefix. GET requests
 * under the photo, ward-in-action and homework folders serve files from data/files/.
 * Answers are built from the request and the data the way the app's callers parse them.
 */
package schoolservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SchoolService {

    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.US);
    static final String XML_DECL = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n";
    static final String XML = "text/xml; charset=utf-8", JSON = "application/json; charset=utf-8";
    static final String[] FILE_FOLDERS = {"/accsoft2/studentphoto/", "/accsoft2/actionreport/images/",
            "/accsoft2/mob_app/homework/"};
    static final int MAX_DAYS = 3660; // longest date range answered (ten years)

    record Student(String id, String name, String code, String mobile, String email, String relation,
                   String classId, String className, String sectionId, String sectionName,
                   String father, String mother, String photo) {}

    record Faculty(String id, String name, String code, String mobile, String email, String subjectId,
                   String subject, String ctClassId, String ctSectionId, String photo) {}

    record Leave(String studentId, LocalDate from, LocalDate to, Map<String, String> request) {}

    record Reply(int status, String type, byte[] body) {}

    // data loaded at start
    private final Path dir;
    private String companyId, sessionId, schoolOrCollege, appVersion;
    private final Map<String, Student> students = new LinkedHashMap<>();
    private final Map<String, Faculty> faculty = new LinkedHashMap<>();
    private final List<String[]> teaching, homework, ward, library, mess, contacts;
    private final Map<LocalDate, String> holidays = new HashMap<>(), events = new HashMap<>();
    private final Set<String> absents = new HashSet<>(); // studentId|yyyy-mm-dd

    // state changed by the app, kept in memory only
    private final Map<String, String> regIds = new HashMap<>();                 // user id -> device registration id
    private final Map<String, Map<String, String>> appDetails = new HashMap<>(); // StuId -> last details sent
    private final List<Leave> leaves = new ArrayList<>();
    private final List<Map<String, String>> alerts = new ArrayList<>();
    private final Map<Integer, Map<String, String>> queries = new LinkedHashMap<>();
    private final Map<Integer, List<Map<String, String>>> replies = new HashMap<>();
    private int nextQfid = 1001;

    private HttpServer server;
    private ExecutorService pool;

    private SchoolService(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) throw new IOException("no school data directory at " + dir.toAbsolutePath());
        this.dir = dir;
        String[] school = rows("school.txt").get(0);
        companyId = school[0];
        sessionId = school[1];
        schoolOrCollege = school[2];
        appVersion = rows("version.txt").get(0)[0];
        for (String[] r : rows("students.txt"))
            students.put(r[0], new Student(r[0], r[1], r[2], r[3], r[4], r[5], r[6], r[7], r[8], r[9], r[10], r[11], r[12]));
        for (String[] r : rows("faculty.txt"))
            faculty.put(r[0], new Faculty(r[0], r[1], r[2], r[3], r[4], r[5], r[6], r[7], r[8], r[9]));
        for (String[] r : rows("holidays.txt")) holidays.put(dataDate(r[0]), r[1]);
        for (String[] r : rows("events.txt")) events.put(dataDate(r[0]), r[1]);
        for (String[] r : rows("absent.txt")) absents.add(r[0] + "|" + dataDate(r[1]));
        teaching = rows("teaching.txt");
        homework = rows("homework.txt");
        ward = rows("ward.txt");
        library = rows("library.txt");
        mess = rows("mess.txt");
        contacts = rows("contacts.txt");
    }

    /** Starts the service on 127.0.0.1:port (0 picks a free port) with the data of system property school.data. */
    public static synchronized SchoolService start(int port) throws IOException {
        SchoolService s = new SchoolService(Paths.get(System.getProperty("school.data", "stubs/school/data")));
        s.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        s.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "school-service");
            t.setDaemon(true);
            return t;
        });
        s.server.setExecutor(s.pool);
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("school.port", "18765"));
        SchoolService s = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("School service stand-in on http://127.0.0.1:" + s.port() + " (data " + s.dir.toAbsolutePath() + ")");
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            String path = ex.getRequestURI().getPath();
            String lower = path.toLowerCase(Locale.ROOT);
            r = null;
            for (String folder : FILE_FOLDERS)
                if (lower.startsWith(folder)) r = file(path.substring(folder.length()));
            if (r == null) {
                Map<String, String> p = params(ex);
                String host = ex.getRequestHeaders().getFirst("Host");
                if (host == null || host.isBlank()) host = "127.0.0.1:" + port();
                String method = lower.substring(lower.lastIndexOf('/') + 1);
                synchronized (this) {
                    r = call(method, p, host);
                }
                if (r == null) r = new Reply(404, "text/plain; charset=utf-8", bytes("Unknown method: " + method));
            }
        } catch (Exception e) {
            r = new Reply(500, "text/plain; charset=utf-8", bytes("Error: " + e));
        }
        try (ex) {
            ex.getResponseHeaders().set("Content-Type", r.type);
            ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
            if (r.body.length > 0) ex.getResponseBody().write(r.body);
        }
    }

    /** Query string parameters, then those of the form body (which win). Names are case-insensitive. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        decodeForm(ex.getRequestURI().getRawQuery(), p);
        try (InputStream in = ex.getRequestBody()) {
            decodeForm(new String(in.readAllBytes(), StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void decodeForm(String form, Map<String, String> p) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private Reply file(String name) throws IOException {
        Path files = dir.resolve("files").toAbsolutePath().normalize();
        Path f = files.resolve(name).normalize();
        if (name.isEmpty() || name.contains("..") || name.contains("/") || name.contains("\\")
                || !f.startsWith(files) || !Files.isRegularFile(f))
            return new Reply(404, "text/plain; charset=utf-8", bytes("Not found: " + name));
        String n = name.toLowerCase(Locale.ROOT);
        String type = n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg"
                : n.endsWith(".txt") ? "text/plain; charset=utf-8" : n.endsWith(".pdf") ? "application/pdf"
                : "application/octet-stream";
        return new Reply(200, type, Files.readAllBytes(f));
    }

    private Reply call(String method, Map<String, String> p, String host) {
        return switch (method) {
            case "mobregistration" -> register(p, host);
            case "currentstudetails" -> currentDetails(p);
            case "checkappversion" -> xml(el("string", appVersion));
            case "mobileappstatusofstudent" -> appStatus(p);
            case "get_stuatten" -> studentAttendance(p);
            case "get_classatten" -> classAttendance(p);
            case "get_schoolstatus" -> schoolStatus(p);
            case "get_contacts" -> contactList();
            case "getteacherdeatail" -> classTeacher(p);
            case "submitstudentleaveforapproval" -> submitLeave(p);
            case "sendstulvealert_tanew" -> leaveAlert(p);
            case "get_employeelist_ta" -> employeeList(p);
            case "querytofaculty_ta" -> queryToFaculty(p);
            case "replytostudent" -> replyToStudent(p);
            case "gethwsub" -> homeworkSubjects(p);
            case "gethomework" -> homework(p);
            case "getwardinaction" -> wardInAction(p);
            case "issiblingexist" -> xml(el("result", siblings(students.get(v(p, "studentId"))).isEmpty() ? "NOT" : "EXIST"));
            case "getsiblingbyid" -> siblingList(p);
            case "switchstudent" -> switchStudent(p);
            case "get_memberledgerlist" -> libraryLedger(p);
            case "getmessmenuitems_ta" -> messMenu(p);
            default -> null;
        };
    }

    // ---------------------------------------------------------------- registration and details

    private Reply register(Map<String, String> p, String host) {
        String code = v(p, "CodeNo"), mobile = v(p, "MobileNo");
        if ("Student".equalsIgnoreCase(v(p, "Category"))) {
            Student s = students.values().stream().filter(x -> x.code.equalsIgnoreCase(code)).findFirst().orElse(null);
            if (s == null) return xml(el("string", "Invalid Scholar No."));
            if (!s.mobile.equals(mobile)) return xml(el("string", "Mobile No. does not match our records"));
            if (!s.relation.equalsIgnoreCase(v(p, "UserCat"))) return xml(el("string", "Relationship does not match our records"));
            assignRegistration(s.id, v(p, "MobREGID"));
            return xml(el("string", "Registered," + details(s.id, "http://" + host + "/AccSoft2/StudentPhoto/" + s.photo)));
        }
        Faculty f = faculty.values().stream().filter(x -> x.code.equalsIgnoreCase(code)).findFirst().orElse(null);
        if (f == null) return xml(el("string", "Invalid Employee No."));
        if (!f.mobile.equals(mobile)) return xml(el("string", "Mobile No. does not match our records"));
        assignRegistration(f.id, v(p, "MobREGID"));
        return xml(el("string", "Registered," + details(f.id, "http://" + host + "/AccSoft2/StudentPhoto/" + f.photo)));
    }

    /** A device is registered for one user at a time. */
    private void assignRegistration(String userId, String regId) {
        regIds.values().removeIf(regId::equals);
        regIds.put(userId, regId);
    }

    /** ID,COMPANY,SESSION,S,CLASSID,CLASSNAME,SECTIONID,SECTIONNAME,FATHER,MOTHER,PHOTO for a student or a faculty member. */
    private String details(String id, String photo) {
        Student s = students.get(id);
        if (s != null)
            return String.join(",", s.id, companyId, sessionId, schoolOrCollege, s.classId, s.className,
                    s.sectionId, s.sectionName, s.father, s.mother, photo);
        Faculty f = faculty.get(id);
        return String.join(",", f.id, companyId, sessionId, schoolOrCollege, f.ctClassId, className(f.ctClassId),
                f.ctSectionId, sectionName(f.ctClassId, f.ctSectionId), f.name, "NA", photo);
    }

    private String className(String classId) {
        return students.values().stream().filter(s -> s.classId.equals(classId)).map(Student::className)
                .findFirst().orElse(classId);
    }

    private String sectionName(String classId, String sectionId) {
        return students.values().stream().filter(s -> s.classId.equals(classId) && s.sectionId.equals(sectionId))
                .map(Student::sectionName).findFirst().orElse(sectionId);
    }

    private Reply currentDetails(Map<String, String> p) {
        String id = v(p, "StudentID");
        if (students.containsKey(id)) return xml(el("string", details(id, students.get(id).photo)));
        if (faculty.containsKey(id)) return xml(el("string", details(id, faculty.get(id).photo)));
        return xml(el("string", "false"));
    }

    private Reply appStatus(Map<String, String> p) {
        String id = v(p, "StuId");
        if (id.isEmpty()) return json("[{\"Msg\":\"Failed\"}]");
        boolean known = appDetails.containsKey(id);
        Map<String, String> d = new LinkedHashMap<>();
        for (String k : new String[]{"Gcm_regId", "OS_Version", "AppVersion", "AppType"}) d.put(k, v(p, k));
        appDetails.put(id, d);
        return json("[{\"Msg\":\"" + (known ? "Updated" : "Saved") + "\"}]");
    }

    // ---------------------------------------------------------------- calendar and attendance

    private boolean schoolDay(LocalDate d) {
        return d.getDayOfWeek() != DayOfWeek.SUNDAY && !holidays.containsKey(d);
    }

    private boolean absent(String studentId, LocalDate d) {
        return absents.contains(studentId + "|" + d);
    }

    /** The days from..to inclusive, or none when a date is missing, the range reversed or too long. */
    private static List<LocalDate> range(LocalDate from, LocalDate to) {
        List<LocalDate> days = new ArrayList<>();
        if (from == null || to == null || to.isBefore(from) || ChronoUnit.DAYS.between(from, to) > MAX_DAYS) return days;
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) days.add(d);
        return days;
    }

    private Reply studentAttendance(Map<String, String> p) {
        String id = v(p, "StudentID");
        List<String> out = new ArrayList<>();
        if (students.containsKey(id))
            for (LocalDate d : range(date(v(p, "FromDate")), date(v(p, "ToDate"))))
                if (schoolDay(d)) out.add(DAY.format(d) + "#" + (absent(id, d) ? "A" : "P"));
        // No school day: a newline only, which the app's parser strips to "" and so shows nothing, without an exception.
        return xml(el("Attendance", out.isEmpty() ? "\n" : String.join(";", out)));
    }

    private Reply classAttendance(Map<String, String> p) {
        LocalDate d = date(v(p, "Date"));
        List<String> out = new ArrayList<>();
        if (d != null && schoolDay(d)) {
            long dailyId = d.toEpochDay();
            for (Student s : students.values())
                if (s.classId.equals(v(p, "ClassId")) && s.sectionId.equals(v(p, "SectionId")))
                    out.add(String.join("#", s.id, s.code, s.name, absent(s.id, d) ? "A" : "P",
                            String.valueOf(dailyId), String.valueOf(dailyId * 1000 + Long.parseLong(s.id))));
        }
        return xml(el("Attendance", out.isEmpty() ? "No Record Found" : String.join(";", out)));
    }

    private Reply schoolStatus(Map<String, String> p) {
        List<String> out = new ArrayList<>();
        for (LocalDate d : range(date(v(p, "FromDate")), date(v(p, "ToDate")))) {
            // an event shows even on a Sunday or holiday (Parents Meeting falls on a Sunday)
            String status = events.containsKey(d) ? events.get(d) + "#1"
                    : holidays.containsKey(d) ? holidays.get(d) + "#0"
                    : d.getDayOfWeek() == DayOfWeek.SUNDAY ? "Sunday#0" : "Working Day#0";
            out.add(DAY.format(d) + "#" + status);
        }
        return xml(out.isEmpty() ? "<Result/>" : el("Status", String.join(";", out)));
    }

    private Reply contactList() {
        List<String> out = new ArrayList<>();
        for (String[] c : contacts) out.add(c[0] + "#" + c[1]);
        return xml(el("Contacts", String.join(";", out)));
    }

    // ---------------------------------------------------------------- leave

    private Reply classTeacher(Map<String, String> p) {
        Faculty t = faculty.values().stream()
                .filter(f -> f.ctClassId.equals(v(p, "ClassID")) && f.ctSectionId.equals(v(p, "SectionID")))
                .findFirst().orElse(null);
        // the app drops the first character of GCM_REGID
        String reg = "|" + (t == null ? "" : regIds.getOrDefault(t.id, ""));
        return xml("<TeacherDetail>" + el("TeacherID", t == null ? "0" : t.id) + el("GCM_REGID", reg) + "</TeacherDetail>");
    }

    private Reply submitLeave(Map<String, String> p) {
        String id = v(p, "StudentID");
        LocalDate from = date(v(p, "LeaveFrm")), to = date(v(p, "LeaveTo"));
        if (!students.containsKey(id)) return xml(el("status", "Student Not Found"));
        if (from == null || to == null || to.isBefore(from)) return xml(el("status", "Invalid Leave Dates"));
        for (Leave l : leaves)
            if (l.studentId.equals(id) && !l.from.isAfter(to) && !from.isAfter(l.to))
                return xml(el("status", "Leave Already Applied in this period."));
        leaves.add(new Leave(id, from, to, new LinkedHashMap<>(p)));
        return xml(el("status", "leave Appliation Successfully Applied"));
    }

    private Reply leaveAlert(Map<String, String> p) {
        if (!faculty.containsKey(v(p, "TeacherID"))) return xml(el("status", "Teacher Not Found"));
        alerts.add(new LinkedHashMap<>(p));
        return xml(el("status", "Alert Sent"));
    }

    // ---------------------------------------------------------------- queries to faculty

    /** The faculty who teach that class and section, by id. */
    private List<Faculty> teachers(Map<String, String> p) {
        return faculty.values().stream()
                .filter(f -> teaching.stream().anyMatch(t -> t[0].equals(f.id) && t[1].equals(v(p, "ClassId"))
                        && t[2].equals(v(p, "SectionID"))))
                .sorted((a, b) -> Long.compare(Long.parseLong(a.id), Long.parseLong(b.id)))
                .toList();
    }

    private Reply employeeList(Map<String, String> p) {
        List<String> out = new ArrayList<>();
        teachers(p).forEach(f -> out.add(f.id + "#" + f.subject + "#" + f.subjectId));
        return xml(el("Employee", out.isEmpty() ? "No Record Found" : String.join(";", out)));
    }

    private Reply queryToFaculty(Map<String, String> p) {
        if (!faculty.containsKey(v(p, "EmpID"))) return xml(el("string", "Faculty Not Found"));
        int qfid = nextQfid++;
        queries.put(qfid, new LinkedHashMap<>(p)); // Query_Dt stored as given
        return xml(el("string", "SendSuccessfully " + qfid));
    }

    private Reply replyToStudent(Map<String, String> p) {
        Integer qfid;
        try {
            qfid = Integer.valueOf(v(p, "QFID"));
        } catch (NumberFormatException e) {
            qfid = null;
        }
        if (qfid == null || !queries.containsKey(qfid)) return xml(el("string", "Query Not Found"));
        replies.computeIfAbsent(qfid, k -> new ArrayList<>()).add(new LinkedHashMap<>(p)); // Reply_Dt as given
        return xml(el("string", "SendSuccessfully"));
    }

    // ---------------------------------------------------------------- homework, ward in action, siblings

    /** The subjects taught in that class and section, each once. */
    private Reply homeworkSubjects(Map<String, String> p) {
        Set<String> out = new LinkedHashSet<>();
        teachers(p).forEach(f -> out.add(f.subjectId + "#" + f.subject));
        return xml(el("HwSub", out.isEmpty() ? "No Record Found" : String.join(";", out)));
    }

    private Reply homework(Map<String, String> p) {
        LocalDate d = date(v(p, "DateOfEntry"));
        String subject = v(p, "SubjectId");
        List<String> out = new ArrayList<>();
        if (d != null)
            for (String[] h : homework)
                if (h[0].equalsIgnoreCase(weekday(d)) && h[1].equals(v(p, "ClassId")) && h[2].equals(v(p, "SectionId"))
                        && (subject.isEmpty() || subject.equals("-1") || subject.equals(h[3])))
                    out.add(h[4] + "#" + h[5]);
        return xml(el("HW", out.isEmpty() ? "No Record Found" : String.join(";", out)));
    }

    private Reply wardInAction(Map<String, String> p) {
        StringBuilder sb = new StringBuilder();
        for (String[] w : ward)
            if (w[0].equals(v(p, "classid")) && w[1].equals(v(p, "sectionid")))
                sb.append("<Table>").append(el("actionImage", w[2])).append(el("description", w[3])).append("</Table>");
        return xml(sb.length() == 0 ? "<Data/>" : "<Data>" + sb + "</Data>");
    }

    private List<Student> siblings(Student s) {
        List<Student> out = new ArrayList<>();
        if (s != null)
            for (Student o : students.values())
                if (!o.id.equals(s.id) && o.mobile.equals(s.mobile)) out.add(o);
        return out;
    }

    private Reply siblingList(Map<String, String> p) {
        StringBuilder sb = new StringBuilder("0#-Select-");
        for (Student s : siblings(students.get(v(p, "StudentID")))) sb.append(';').append(s.id).append('#').append(s.name);
        return xml(el("result", sb.toString()));
    }

    private Reply switchStudent(Map<String, String> p) {
        Student s = students.get(v(p, "studentID"));
        if (s == null) return xml(el("result", "FALSE"));
        assignRegistration(s.id, v(p, "regID"));
        String email = s.email.isEmpty() ? "NA" : s.email;
        return xml(el("result", String.join(",", s.id, s.name, s.mobile, s.code, email, s.relation)));
    }

    // ---------------------------------------------------------------- JSON: library ledger and mess menu

    private Reply libraryLedger(Map<String, String> p) {
        LocalDate today = LocalDate.now();
        List<String> items = new ArrayList<>();
        for (String[] b : library) {
            if (!b[0].equals(v(p, "StudentID"))) continue;
            String returned = b[8].isEmpty() ? "" : DAY.format(today.plusDays(Long.parseLong(b[8])));
            items.add(jsonObject("Titlename", b[1], "AutherName", b[2], "AccNo", b[3],
                    "IssueDate", DAY.format(today.plusDays(Long.parseLong(b[4]))),
                    "DueDate", DAY.format(today.plusDays(Long.parseLong(b[5]))),
                    "IsReturn", b[6], "IsLost", b[7], "ReturnDate", returned));
        }
        String msg = items.isEmpty() ? "No Record Found." : "Success";
        return json("{\"Message\":" + js(msg) + ",\"Data\":[" + String.join(",", items) + "]}");
    }

    private Reply messMenu(Map<String, String> p) {
        LocalDate d = date(v(p, "PropDate"));
        List<String> items = new ArrayList<>();
        if (d != null)
            for (String[] m : mess)
                if (m[0].equalsIgnoreCase(weekday(d))) items.add(jsonObject("ProductionType", m[1], "GetMenuItemName", m[2]));
        String msg = items.isEmpty() ? "No Menu Found" : "Success";
        return json("{\"Message\":" + js(msg) + ",\"Data\":[" + String.join(",", items) + "]}");
    }

    // ---------------------------------------------------------------- helpers

    /** A parameter's value, trimmed; "" when absent. */
    private static String v(Map<String, String> p, String name) {
        String s = p.get(name);
        return s == null ? "" : s.trim();
    }

    private static String weekday(LocalDate d) {
        return d.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US);
    }

    /**
     * Lenient date parsing: dd-MMM-yyyy in any letter case, a one or two digit day, a two digit year,
     * anything after the first space ignored ("dd-MMM-yyy HH:mm:ss"), or yyyy-MM-dd. Null when unreadable.
     */
    static LocalDate date(String s) {
        if (s == null || s.isBlank()) return null;
        String[] p = s.trim().split("\\s+")[0].split("[-/]");
        if (p.length != 3) return null;
        try {
            if (p[0].length() == 4) return LocalDate.of(Integer.parseInt(p[0]), month(p[1]), Integer.parseInt(p[2]));
            int year = Integer.parseInt(p[2]);
            return LocalDate.of(year < 100 ? year + 2000 : year, month(p[1]), Integer.parseInt(p[0]));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static int month(String m) {
        if (m.chars().allMatch(Character::isDigit)) return Integer.parseInt(m);
        int i = m.length() < 3 ? -1 : "janfebmaraprmayjunjulaugsepoctnovdec".indexOf(m.substring(0, 3).toLowerCase(Locale.ROOT));
        if (i < 0 || i % 3 != 0) throw new IllegalArgumentException("month " + m);
        return i / 3 + 1;
    }

    private static LocalDate dataDate(String s) {
        LocalDate d = date(s);
        if (d == null) throw new IllegalArgumentException("bad date in school data: " + s);
        return d;
    }

    /** The rows of a data file: '|' separated fields, trimmed; blank and '#' lines skipped; no file, no rows. */
    private List<String[]> rows(String name) throws IOException {
        List<String[]> out = new ArrayList<>();
        Path f = dir.resolve(name);
        if (!Files.exists(f)) return out;
        for (String line : Files.readAllLines(f, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.trim().startsWith("#")) continue;
            String[] r = line.split("\\|", -1);
            for (int i = 0; i < r.length; i++) r[i] = r[i].trim();
            out.add(r);
        }
        return out;
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static Reply xml(String elements) {
        return new Reply(200, XML, bytes(XML_DECL + elements));
    }

    private static Reply json(String body) {
        return new Reply(200, JSON, bytes(body));
    }

    private static String el(String tag, String text) {
        return "<" + tag + ">" + esc(text) + "</" + tag + ">";
    }

    static String esc(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray())
            switch (c) {
                case '&' -> sb.append("&amp;");
                case '<' -> sb.append("&lt;");
                case '>' -> sb.append("&gt;");
                case '"' -> sb.append("&quot;");
                case '\'' -> sb.append("&apos;");
                default -> sb.append(c);
            }
        return sb.toString();
    }

    private static String jsonObject(String... keyValues) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < keyValues.length; i += 2)
            sb.append(i == 0 ? "" : ",").append(js(keyValues[i])).append(':').append(js(keyValues[i + 1]));
        return sb.append('}').toString();
    }

    static String js(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray())
            switch (c) {
                case '"' -> sb.append("\\\"");
                case '\\' -> sb.append("\\\\");
                case '\n' -> sb.append("\\n");
                case '\r' -> sb.append("\\r");
                case '\t' -> sb.append("\\t");
                default -> sb.append(c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
        return sb.append('"').toString();
    }
}
