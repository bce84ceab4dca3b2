// Stand-in for the app's backend (api/*.php): a small in-memory HTTPS server written from the
// client's calls (the README names it). JDK only, no frameworks, nothing persisted.
// Run from /work/main:  java stubs/backend/backend/GullyBackend.java [port]   (default 8443)
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.zip.GZIPOutputStream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;

public class GullyBackend {
    static final String KEYSTORE = "stubs/backend/server.p12";
    static final char[] KEYSTORE_PASSWORD = "changeit".toCharArray();
    static final int PAGE_SIZE = 10; // the app's NUMBER_OF_ITEMS; pageCount is an offset

    /** Endpoints whose reply is a JSON array: they answer [] on any error. */
    static final Set<String> LIST_ENDPOINTS = Set.of("AA_GullyGetSeries", "AA_SearchSeriesByKeyword",
            "AA_GetTeamsBySeriesId", "AA_GullyGetMatches", "AA_SearchMatchByKeyword", "AA_GullyGetCurrentBall",
            "AA_GullyGetExtras", "AA_GullyGetCurrentBallDisplay", "AA_GullyGetSummaryByInning",
            "AA_SearchPlayerByKeyword");
    static final String[] USER_KEYS = {"user_profile_id", "first_name", "last_name", "email", "city", "country",
            "country_code", "phone", "telephone"};
    static final String[] PLAYER_KEYS = {"user_profile_id", "first_name", "last_name", "telephone", "email"};
    static final String[] SERIES_KEYS = {"tournament_id", "owner_id", "title", "no_of_teams", "start_date",
            "is_series_complete", "winner_team_id", "winnerTeam", "winner_summary",
            "man_of_the_series_playerid", "man_of_the_series_playername"};
    static final String[] TEAM_KEYS = {"tournament_id", "team_id", "title"};
    static final String[] MATCH_KEYS = {"owner_id", "match_id", "tournament_id", "tournament_name", "inning",
            "teamA_name", "teamB_name", "team_a_id", "team_b_id", "is_match_started", "date_time", "winner_team_id",
            "man_of_the_match_playerid", "man_of_the_match_playername", "overs", "winning_summary"};
    static final String[] BALL_KEYS = {"id", "match_id", "tournament_id", "inning", "batting_team_id",
            "bowling_team_id", "total_overs", "current_over", "ball_of_over", "runs_of_balls", "current_ball_status",
            "ball_status", "is_ball_counted", "is_over_complete", "total_runs", "total_wicket", "inning1_runs",
            "inning1_wickets", "inning1_overs"};
    /** Integer fields AA_AddCurrentBall must receive (stored as sent, normalised). */
    static final String[] BALL_INPUT = {"inning", "total_overs", "current_over", "ball_of_over", "runs_of_balls",
            "current_ball_status", "is_ball_counted", "is_over_complete", "total_runs", "total_wicket",
            "inning1_runs", "inning1_wickets", "inning1_overs"};

    /** A missing or malformed request field. */
    static class BadRequest extends RuntimeException {
        private static final long serialVersionUID = 1L;
        BadRequest(String msg) { super(msg); }
    }

    private final HttpsServer server;
    private final ExecutorService pool;
    private final Object lock = new Object();
    private final SecureRandom random = new SecureRandom();
    // In-memory state; every row is an ordered map of string values. Lists keep insertion (= id) order.
    private final List<Map<String, String>> users = new ArrayList<>();
    private final List<Map<String, String>> series = new ArrayList<>();
    private final List<Map<String, String>> teams = new ArrayList<>();
    private final List<Map<String, String>> matches = new ArrayList<>();
    private final List<Map<String, String>> balls = new ArrayList<>();
    private final Map<String, String> otps = new LinkedHashMap<>(); // telephone -> last OTP sent
    private int nextUser = 1, nextSeries = 1, nextTeam = 1, nextMatch = 1, nextBall = 1;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        start(port);
        System.out.println("Gully Cricket backend stand-in listening on https://localhost:" + port + "/");
    }

    /** Starts a server with empty state on the given port. */
    public static GullyBackend start(int port) throws Exception {
        GullyBackend backend = new GullyBackend(port);
        backend.server.start();
        return backend;
    }

    /** Stops the server at once and frees the port. */
    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    private GullyBackend(int port) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            ks.load(in, KEYSTORE_PASSWORD);
        }
        // SunJSSE key managers, but no provider for the context: inside Robolectric Conscrypt comes
        // first and the JDK engine does not work there.
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, KEYSTORE_PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl) {
            @Override
            public void configure(HttpsParameters params) {
                SSLParameters p = getSSLContext().getDefaultSSLParameters();
                List<String> supported = Arrays.asList(getSSLContext().getSupportedSSLParameters().getProtocols());
                p.setProtocols(Arrays.stream(new String[]{"TLSv1.3", "TLSv1.2"})
                        .filter(supported::contains).toArray(String[]::new));
                params.setSSLParameters(p);
            }
        });
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "gully-backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
    }

    // ------------------------------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = path.startsWith("/api/") && path.endsWith(".php") ? path.substring(5, path.length() - 4) : "";
        boolean list = LIST_ENDPOINTS.contains(name);
        int code = 200;
        String body;
        try {
            if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
                code = 405;
                body = fail("Only POST is supported");
            } else {
                Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                synchronized (lock) {
                    body = route(name, form);
                }
                if (body == null) {
                    code = 404;
                    body = fail("Unknown endpoint " + path);
                }
            }
        } catch (BadRequest e) {
            body = list ? "[]" : fail(e.getMessage());
        } catch (Exception e) {
            body = list ? "[]" : fail("Server error: " + e);
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        if (name.equals("SendForgetPasswordOTP")) { // the client always reads this reply through GZIPInputStream
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
                gz.write(out);
            }
            out = bytes.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private String route(String name, Map<String, String> f) {
        switch (name) {
            case "AA_Login": return login(f);
            case "send_otp": return sendOtp(f);
            case "AA_RegisterUser": return register(f);
            case "SendForgetPasswordOTP": return forgotPassword(f);
            case "AA_GullyGetSeries": return getSeries(f);
            case "AA_SearchSeriesByKeyword": return searchSeries(f);
            case "AA_SeriesCreate": return createSeries(f);
            case "AA_TournamentDelete": return deleteSeries(f);
            case "AA_GetTeamsBySeriesId": return getTeams(f);
            case "AA_SeriesComplete": return completeSeries(f);
            case "AA_GullyGetMatches": return getMatches(f);
            case "AA_SearchMatchByKeyword": return searchMatches(f);
            case "AA_MatchCreate": return createMatch(f);
            case "AA_MatchDelete": return deleteMatch(f);
            case "AA_MatchStart": return startMatch(f);
            case "AA_MatchComplete": return completeMatch(f);
            case "AA_GullyGetCurrentBall": return getCurrentBall(f);
            case "AA_AddCurrentBall": return addBall(f);
            case "AA_UndoCurrentBall": return undoBall(f);
            case "AA_ChangeInning": return changeInning(f);
            case "AA_GullyGetExtras": return getExtras(f);
            case "AA_GullyGetCurrentBallDisplay": return getDisplay(f);
            case "AA_GullyGetSummaryByInning": return getSummary(f);
            case "AA_SearchPlayerByKeyword": return searchPlayers(f);
            default: return null;
        }
    }

    // ------------------------------------------------------------------------------------------ users

    private String login(Map<String, String> f) {
        String username = req(f, "username").trim(), password = req(f, "password");
        Map<String, String> u = first(users, r -> r.get("telephone").equals(username));
        if (u == null) return fail("Mobile number is not registered");
        if (!hash(u.get("_salt"), password).equals(u.get("_hash"))) return fail("Invalid mobile number or password");
        Map<String, String> reply = new LinkedHashMap<>();
        reply.put("status", "1");
        reply.put("msg", "Login successful");
        reply.put("id", u.get("user_profile_id"));
        for (String k : USER_KEYS) reply.put(k, u.get(k));
        return json(reply, reply.keySet().toArray(new String[0]));
    }

    private String sendOtp(Map<String, String> f) {
        String type = req(f, "type").trim(), mobile = req(f, "mobileNo").trim();
        if (!mobile.matches("\\+?\\d{10,15}")) return fail("Invalid mobile number");
        if (type.equalsIgnoreCase("CREATE_OTP") && userByPhone(mobile) != null)
            return fail("Mobile number is already registered");
        String otp = String.format("%04d", random.nextInt(10000));
        otps.put(mobile, otp);
        System.out.println("OTP for " + mobile + ": " + otp); // the SMS; AA_RegisterUser checks the code
        return obj("status", "1", "msg", "OTP sent to " + mobile);
    }

    private String register(Map<String, String> f) {
        String firstName = req(f, "firstName").trim(), lastName = req(f, "lastName").trim();
        String email = req(f, "email").trim(), city = req(f, "city").trim(), country = req(f, "country").trim();
        String countryCode = req(f, "countryCode").trim(), phone = req(f, "phone").trim(), password = req(f, "password");
        if (firstName.isEmpty()) return fail("First name is required");
        if (!phone.matches("\\d{10}")) return fail("Mobile number must have 10 digits");
        if (password.isEmpty()) return fail("Password is required");
        String telephone = countryCode + phone;
        if (!req(f, "otp").trim().equals(otps.get(telephone))) return fail("Invalid OTP!");
        if (userByPhone(telephone) != null) return fail("Mobile number is already registered");
        Map<String, String> u = new LinkedHashMap<>();
        u.put("user_profile_id", String.valueOf(nextUser++));
        u.put("first_name", firstName);
        u.put("last_name", lastName);
        u.put("email", email);
        u.put("city", city);
        u.put("country", country);
        u.put("country_code", countryCode);
        u.put("phone", phone);
        u.put("telephone", telephone);
        setPassword(u, password);
        users.add(u);
        otps.remove(telephone);
        return obj("status", "1", "msg", "Registration successful", "id", u.get("user_profile_id"));
    }

    private String forgotPassword(Map<String, String> f) {
        String phone = req(f, "phone").trim();
        Map<String, String> u = userByPhone(phone);
        if (u == null) return fail("Mobile number is not registered");
        String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder pw = new StringBuilder();
        for (int i = 0; i < 8; i++) pw.append(alphabet.charAt(random.nextInt(alphabet.length())));
        setPassword(u, pw.toString());
        System.out.println("SMS to " + u.get("telephone") + ": Your new Gully Cricket password is " + pw);
        return obj("status", "1", "msg", "A new password has been sent to your mobile number");
    }

    private String searchPlayers(Map<String, String> f) {
        String key = req(f, "keyword").trim().toLowerCase(Locale.ROOT);
        if (key.isEmpty()) return "[]";
        List<String> rows = new ArrayList<>();
        for (Map<String, String> u : users)
            if (contains(u.get("first_name"), key) || contains(u.get("last_name"), key)
                    || contains(u.get("telephone"), key) || contains(u.get("email"), key))
                rows.add(json(u, PLAYER_KEYS));
        return array(rows);
    }

    private Map<String, String> userByPhone(String telephone) {
        String digits = telephone.replaceAll("\\D", "");
        return first(users, u -> u.get("telephone").equals(telephone)
                || u.get("telephone").replaceAll("\\D", "").equals(digits));
    }

    private void setPassword(Map<String, String> u, String password) {
        byte[] salt = new byte[16];
        random.nextBytes(salt);
        u.put("_salt", Base64.getEncoder().encodeToString(salt));
        u.put("_hash", hash(u.get("_salt"), password));
    }

    private static String hash(String salt, String password) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            return Base64.getEncoder().encodeToString(sha.digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------------------------------ series and teams

    private String getSeries(Map<String, String> f) {
        String userId = id(f, "id");
        int offset = num(f, "pageCount");
        boolean mine;
        String complete;
        switch (req(f, "is_series_complete").trim()) {
            case "0": mine = false; complete = "0"; break; // All + Live
            case "1": case "2": mine = false; complete = "1"; break; // All + Completed
            case "3": mine = true; complete = "0"; break; // My + Live
            case "4": mine = true; complete = "1"; break; // My + Completed
            default: return "[]";
        }
        List<Map<String, String>> found = new ArrayList<>();
        for (int i = series.size() - 1; i >= 0; i--) { // newest first
            Map<String, String> s = series.get(i);
            if ((!mine || s.get("owner_id").equals(userId)) && s.get("is_series_complete").equals(complete)) found.add(s);
        }
        return seriesArray(page(found, offset));
    }

    private String searchSeries(Map<String, String> f) {
        String key = req(f, "keyword").trim().toLowerCase(Locale.ROOT);
        List<Map<String, String>> found = new ArrayList<>();
        for (int i = series.size() - 1; i >= 0; i--)
            if (contains(series.get(i).get("title"), key)) found.add(series.get(i));
        return seriesArray(found);
    }

    private String createSeries(Map<String, String> f) {
        String ownerId = id(f, "owner_id"), title = req(f, "title");
        if (title.trim().isEmpty()) return fail("Series name is required");
        List<String> names = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (String t : req(f, "teams").split(",")) {
            if (t.trim().isEmpty()) continue;
            if (!seen.add(t.trim().toLowerCase(Locale.ROOT))) return fail("Team names must be different: " + t.trim());
            names.add(t.trim());
        }
        if (names.size() < 2) return fail("A series needs at least two teams");
        Map<String, String> s = new LinkedHashMap<>();
        String tournamentId = String.valueOf(nextSeries++);
        s.put("tournament_id", tournamentId);
        s.put("owner_id", ownerId);
        s.put("title", title);
        s.put("start_date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        s.put("is_series_complete", "0");
        s.put("winner_team_id", "");
        s.put("winnerTeam", "");
        s.put("winner_summary", "");
        s.put("man_of_the_series_playerid", "");
        s.put("man_of_the_series_playername", "");
        series.add(s);
        for (String n : names) {
            Map<String, String> t = new LinkedHashMap<>();
            t.put("tournament_id", tournamentId);
            t.put("team_id", String.valueOf(nextTeam++));
            t.put("title", n);
            teams.add(t);
        }
        return obj("status", "1", "msg", "Series created", "id", tournamentId);
    }

    private String deleteSeries(Map<String, String> f) {
        String tournamentId = id(f, "tournamentId");
        Map<String, String> s = series(tournamentId);
        if (s == null) return fail("Series not found");
        Set<String> matchIds = new HashSet<>();
        for (Map<String, String> m : matches) if (m.get("tournament_id").equals(tournamentId)) matchIds.add(m.get("match_id"));
        balls.removeIf(b -> matchIds.contains(b.get("match_id")));
        matches.removeIf(m -> m.get("tournament_id").equals(tournamentId));
        teams.removeIf(t -> t.get("tournament_id").equals(tournamentId));
        series.remove(s);
        return obj("status", "1", "msg", "Series deleted with its matches");
    }

    private String getTeams(Map<String, String> f) {
        String tournamentId = id(f, "tournament_id");
        List<String> rows = new ArrayList<>();
        for (Map<String, String> t : teams) if (t.get("tournament_id").equals(tournamentId)) rows.add(json(t, TEAM_KEYS));
        return array(rows);
    }

    private String completeSeries(Map<String, String> f) {
        String tournamentId = id(f, "tournamentId"), winnerId = id(f, "winner_Id"), playerId = id(f, "player_Id");
        String playerName = req(f, "player_name"), summary = req(f, "winner_summary"); // free text, kept as sent
        Map<String, String> s = series(tournamentId);
        if (s == null) return fail("Series not found");
        Map<String, String> winner = team(winnerId);
        if (winner == null || !winner.get("tournament_id").equals(tournamentId)) return fail("Winner is not a team of this series");
        s.put("is_series_complete", "1");
        s.put("winner_team_id", winnerId);
        s.put("winnerTeam", winner.get("title"));
        s.put("winner_summary", summary);
        s.put("man_of_the_series_playerid", playerId);
        s.put("man_of_the_series_playername", playerName);
        return obj("status", "1", "msg", "Series completed");
    }

    private String seriesArray(List<Map<String, String>> list) {
        List<String> rows = new ArrayList<>();
        for (Map<String, String> s : list) {
            Map<String, String> row = new LinkedHashMap<>(s);
            row.put("no_of_teams", String.valueOf(teams.stream().filter(t -> t.get("tournament_id").equals(s.get("tournament_id"))).count()));
            rows.add(json(row, SERIES_KEYS));
        }
        return array(rows);
    }

    // ------------------------------------------------------------------------------------------ matches

    private String getMatches(Map<String, String> f) {
        String tournamentId = id(f, "tournament_id");
        int offset = num(f, "pageCount");
        List<Map<String, String>> found = new ArrayList<>();
        for (int i = matches.size() - 1; i >= 0; i--)
            if (matches.get(i).get("tournament_id").equals(tournamentId)) found.add(matches.get(i));
        return matchArray(page(found, offset));
    }

    private String searchMatches(Map<String, String> f) {
        String tournamentId = id(f, "tournament_id"), key = req(f, "keyword").trim().toLowerCase(Locale.ROOT);
        if (key.isEmpty()) return "[]";
        List<Map<String, String>> found = new ArrayList<>();
        for (int i = matches.size() - 1; i >= 0; i--) {
            Map<String, String> m = matches.get(i);
            if (m.get("tournament_id").equals(tournamentId) && (m.get("match_id").equals(key)
                    || contains(teamName(m.get("team_a_id")), key) || contains(teamName(m.get("team_b_id")), key)))
                found.add(m);
        }
        return matchArray(found);
    }

    private String createMatch(Map<String, String> f) {
        String ownerId = id(f, "owner_id"), tournamentId = id(f, "tournamentId");
        String teamA = id(f, "teamAId"), teamB = id(f, "teamBId");
        int overs = num(f, "no_of_overs");
        Map<String, String> s = series(tournamentId);
        if (s == null) return fail("Series not found");
        if (s.get("is_series_complete").equals("1")) return fail("This series is already completed");
        String check = checkTeams(tournamentId, teamA, teamB);
        if (check != null) return fail(check);
        if (overs < 1) return fail("Overs must be at least 1");
        String telephone = f.getOrDefault("owner_telephone", "0").trim();
        Map<String, String> owner = first(users, u -> u.get("user_profile_id").equals(ownerId));
        if ((telephone.isEmpty() || telephone.equals("0")) && owner != null) telephone = owner.get("telephone");
        Map<String, String> m = new LinkedHashMap<>();
        m.put("match_id", String.valueOf(nextMatch++));
        m.put("tournament_id", tournamentId);
        m.put("owner_id", ownerId);
        m.put("owner_telephone", telephone);
        m.put("team_a_id", teamA);
        m.put("team_b_id", teamB);
        m.put("overs", String.valueOf(overs));
        m.put("inning", "1");
        m.put("is_match_started", "0");
        m.put("date_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        m.put("inning1_runs", "0");
        m.put("inning1_wickets", "0");
        m.put("inning1_overs", "0");
        m.put("winner_team_id", "");
        m.put("man_of_the_match_playerid", "");
        m.put("man_of_the_match_playername", "");
        m.put("winning_summary", "");
        matches.add(m);
        return obj("status", "1", "msg", "Match created", "id", m.get("match_id"));
    }

    private String deleteMatch(Map<String, String> f) {
        Map<String, String> m = match(id(f, "tournamentId"), id(f, "matchId"));
        if (m == null) return fail("Match not found");
        balls.removeIf(b -> b.get("match_id").equals(m.get("match_id")));
        matches.remove(m);
        return obj("status", "1", "msg", "Match deleted");
    }

    private String startMatch(Map<String, String> f) {
        String tournamentId = id(f, "tournamentId"), matchId = id(f, "matchId");
        String batting = id(f, "teamAId"), bowling = id(f, "teamBId");
        int overs = num(f, "no_of_overs");
        Map<String, String> m = match(tournamentId, matchId);
        if (m == null) return fail("Match not found");
        if (!m.get("is_match_started").equals("0")) return fail("Match has already been started");
        if (batting.equals(bowling)) return fail("Batting and bowling teams must be different");
        if (!Set.of(batting, bowling).equals(Set.of(m.get("team_a_id"), m.get("team_b_id"))))
            return fail("Teams do not belong to this match");
        if (overs < 1) return fail("Overs must be at least 1");
        m.put("team_a_id", batting); // team A always bats first once the match has started
        m.put("team_b_id", bowling);
        m.put("overs", String.valueOf(overs));
        m.put("inning", "1");
        m.put("is_match_started", "1");
        balls.add(marker(m, 1));
        return obj("status", "1", "msg", "Match started", "id", matchId);
    }

    private String completeMatch(Map<String, String> f) {
        String winnerId = req(f, "winner_Id").trim(), playerId = id(f, "player_Id");
        String playerName = req(f, "player_name"), summary = req(f, "winner_summary"); // free text, kept as sent
        Map<String, String> m = match(id(f, "tournamentId"), id(f, "matchId"));
        if (m == null) return fail("Match not found");
        if (m.get("is_match_started").equals("0")) return fail("Match has not been started");
        // Anything but one of the two teams ("", "0", unknown) is a draw.
        if (!winnerId.equals(m.get("team_a_id")) && !winnerId.equals(m.get("team_b_id"))) winnerId = "";
        m.put("is_match_started", "2");
        m.put("winner_team_id", winnerId);
        m.put("man_of_the_match_playerid", playerId);
        m.put("man_of_the_match_playername", playerName);
        m.put("winning_summary", summary);
        return obj("status", "1", "msg", "Match completed");
    }

    private String checkTeams(String tournamentId, String teamA, String teamB) {
        if (teamA.equals(teamB)) return "Team A and Team B must be different";
        for (String id : new String[]{teamA, teamB}) {
            Map<String, String> t = team(id);
            if (t == null || !t.get("tournament_id").equals(tournamentId)) return "Team " + id + " is not in this series";
        }
        return null;
    }

    private String matchArray(List<Map<String, String>> list) {
        List<String> rows = new ArrayList<>();
        for (Map<String, String> m : list) {
            Map<String, String> row = new LinkedHashMap<>(m);
            Map<String, String> s = series(m.get("tournament_id"));
            row.put("tournament_name", s == null ? "" : s.get("title"));
            row.put("teamA_name", teamName(m.get("team_a_id")));
            row.put("teamB_name", teamName(m.get("team_b_id")));
            rows.add(json(row, MATCH_KEYS));
        }
        return array(rows);
    }

    // ------------------------------------------------------------------------------------------ balls

    private String addBall(Map<String, String> f) {
        Map<String, String> m = match(id(f, "tournamentId"), id(f, "matchId"));
        Map<String, String> b = new LinkedHashMap<>();
        for (String k : BALL_INPUT) b.put(k, String.valueOf(num(f, k)));
        if (m == null) return fail("Match not found");
        if (!m.get("is_match_started").equals("1")) return fail("Match is not in progress");
        if (!b.get("inning").equals(m.get("inning"))) return fail("Match is in inning " + m.get("inning"));
        int code = Integer.parseInt(b.get("current_ball_status"));
        if (code < 0 || code > 29) return fail("Unknown ball status " + code);
        if (Integer.parseInt(b.get("runs_of_balls")) < 0) return fail("Runs cannot be negative");
        boolean second = b.get("inning").equals("2");
        b.put("id", String.valueOf(nextBall++));
        b.put("match_id", m.get("match_id"));
        b.put("tournament_id", m.get("tournament_id"));
        // The client always sends A/B; the sides really batting follow from the inning.
        b.put("batting_team_id", m.get(second ? "team_b_id" : "team_a_id"));
        b.put("bowling_team_id", m.get(second ? "team_a_id" : "team_b_id"));
        String[] extras = {"", "W", "B", "WD", "NB", "LB"};
        b.put("ball_status", code == 0 ? b.get("runs_of_balls") : code <= 5 ? extras[code] : "W");
        b.put("_marker", "0");
        balls.add(b);
        return obj("status", "1", "msg", "Ball added", "id", b.get("id"));
    }

    private String undoBall(Map<String, String> f) {
        Map<String, String> m = match(id(f, "tournamentId"), id(f, "matchId"));
        if (m == null) return fail("Match not found");
        if (!m.get("is_match_started").equals("1")) return fail("Match is not in progress");
        List<Map<String, String>> rows = ballsOf(m.get("match_id"), null);
        Map<String, String> last = rows.isEmpty() ? null : rows.get(rows.size() - 1);
        if (last == null || (last.get("_marker").equals("1") && last.get("inning").equals("1")))
            return fail("Nothing to undo");
        balls.remove(last);
        if (last.get("_marker").equals("1")) { // the inning-2 start marker: the match is back in inning 1
            m.put("inning", "1");
            m.put("inning1_runs", "0");
            m.put("inning1_wickets", "0");
            m.put("inning1_overs", "0");
        }
        return obj("status", "1", "msg", "Last ball removed", "id", m.get("match_id"));
    }

    private String changeInning(Map<String, String> f) {
        Map<String, String> m = match(id(f, "tournamentId"), id(f, "matchId"));
        int inning = num(f, "inning");
        if (m == null) return fail("Match not found");
        if (!m.get("is_match_started").equals("1")) return fail("Match is not in progress");
        if (inning == 2) {
            if (m.get("inning").equals("2")) return obj("status", "1", "msg", "Second innings already started", "inning", "2");
            // First-innings totals as sent; if absent, taken from the last inning-1 row.
            List<Map<String, String>> rows = ballsOf(m.get("match_id"), "1");
            Map<String, String> last = rows.isEmpty() ? marker(m, 1) : rows.get(rows.size() - 1);
            m.put("inning1_runs", String.valueOf(numOr(f, "inning1_runs", last.get("total_runs"))));
            m.put("inning1_wickets", String.valueOf(numOr(f, "inning1_wickets", last.get("total_wicket"))));
            m.put("inning1_overs", String.valueOf(numOr(f, "inning1_overs", last.get("current_over"))));
            m.put("inning", "2");
            balls.add(marker(m, 2));
            return obj("status", "1", "msg", "Second innings started", "inning", "2");
        }
        if (inning == 1) {
            m.put("inning", "1");
            m.put("inning1_runs", "0");
            m.put("inning1_wickets", "0");
            m.put("inning1_overs", "0");
            return obj("status", "1", "msg", "Back to the first innings", "inning", "1");
        }
        return fail("Inning must be 1 or 2");
    }

    private String getCurrentBall(Map<String, String> f) {
        Map<String, String> m = match(id(f, "tournamentId"), id(f, "matchId"));
        String inning = String.valueOf(num(f, "inning"));
        if (m == null) return "[]";
        List<Map<String, String>> rows = ballsOf(m.get("match_id"), inning);
        if (rows.isEmpty() && !m.get("is_match_started").equals("0") && inning.equals(m.get("inning")))
            rows.add(marker(m, Integer.parseInt(inning))); // defensive: a started inning never answers []
        return ballArray(rows);
    }

    private String getExtras(Map<String, String> f) {
        Map<String, String> m = match(id(f, "tournamentId"), id(f, "matchId"));
        String inning = String.valueOf(num(f, "inning"));
        if (m == null) return "[]";
        Map<Integer, Integer> sums = new TreeMap<>();
        for (Map<String, String> b : ballsOf(m.get("match_id"), inning))
            sums.merge(Integer.parseInt(b.get("current_ball_status")), Integer.parseInt(b.get("runs_of_balls")), Integer::sum);
        List<String> rows = new ArrayList<>();
        sums.forEach((code, runs) -> rows.add(obj("current_ball_status", String.valueOf(code), "totalRuns", String.valueOf(runs))));
        return array(rows);
    }

    private String getDisplay(Map<String, String> f) {
        Map<String, String> m = match(id(f, "tournamentId"), id(f, "matchId"));
        if (m == null || m.get("is_match_started").equals("0")) return "[]";
        List<Map<String, String>> rows = ballsOf(m.get("match_id"), m.get("inning"));
        if (rows.isEmpty()) return ballArray(List.of(marker(m, Integer.parseInt(m.get("inning")))));
        String over = rows.get(rows.size() - 1).get("current_over");
        List<Map<String, String>> current = new ArrayList<>(), markers = new ArrayList<>();
        for (Map<String, String> b : rows) {
            if (!b.get("current_over").equals(over)) continue;
            Map<String, String> row = new LinkedHashMap<>(b);
            // The board knows one out code, 1; its ball_status text still reads W.
            if (Integer.parseInt(row.get("current_ball_status")) > 5) row.put("current_ball_status", "1");
            (b.get("_marker").equals("1") ? markers : current).add(row);
        }
        return ballArray(current.isEmpty() ? markers : current);
    }

    private String getSummary(Map<String, String> f) {
        Map<String, String> m = match(id(f, "tournamentId"), id(f, "matchId"));
        String inning = String.valueOf(num(f, "inning"));
        return m == null ? "[]" : ballArray(ballsOf(m.get("match_id"), inning));
    }

    /** The start-marker row of an inning (contract §2.3), not yet stored. */
    private Map<String, String> marker(Map<String, String> m, int inning) {
        Map<String, String> b = new LinkedHashMap<>();
        b.put("id", String.valueOf(nextBall++));
        b.put("match_id", m.get("match_id"));
        b.put("tournament_id", m.get("tournament_id"));
        b.put("inning", String.valueOf(inning));
        b.put("batting_team_id", m.get(inning == 2 ? "team_b_id" : "team_a_id"));
        b.put("bowling_team_id", m.get(inning == 2 ? "team_a_id" : "team_b_id"));
        b.put("total_overs", m.get("overs"));
        for (String k : new String[]{"current_over", "ball_of_over", "runs_of_balls", "current_ball_status",
                "is_over_complete", "total_runs", "total_wicket"}) b.put(k, "0");
        b.put("ball_status", "");
        b.put("is_ball_counted", "1");
        for (String k : new String[]{"inning1_runs", "inning1_wickets", "inning1_overs"}) b.put(k, inning == 2 ? m.get(k) : "0");
        b.put("_marker", "1");
        return b;
    }

    private List<Map<String, String>> ballsOf(String matchId, String inning) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> b : balls)
            if (b.get("match_id").equals(matchId) && (inning == null || b.get("inning").equals(inning))) rows.add(b);
        return rows;
    }

    private String ballArray(List<Map<String, String>> list) {
        List<String> rows = new ArrayList<>();
        for (Map<String, String> b : list) rows.add(json(b, BALL_KEYS));
        return array(rows);
    }

    // ------------------------------------------------------------------------------------------ lookups

    private Map<String, String> series(String tournamentId) {
        return first(series, s -> s.get("tournament_id").equals(tournamentId));
    }

    private Map<String, String> team(String teamId) {
        return first(teams, t -> t.get("team_id").equals(teamId));
    }

    private String teamName(String teamId) {
        Map<String, String> t = team(teamId);
        return t == null ? "" : t.get("title");
    }

    private Map<String, String> match(String tournamentId, String matchId) {
        return first(matches, m -> m.get("match_id").equals(matchId) && m.get("tournament_id").equals(tournamentId));
    }

    private static Map<String, String> first(List<Map<String, String>> rows, Predicate<Map<String, String>> test) {
        for (Map<String, String> r : rows) if (test.test(r)) return r;
        return null;
    }

    private static <T> List<T> page(List<T> list, int offset) {
        if (offset < 0 || offset >= list.size()) return new ArrayList<>();
        return list.subList(offset, Math.min(list.size(), offset + PAGE_SIZE));
    }

    private static boolean contains(String text, String lowerKey) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(lowerKey);
    }

    // ------------------------------------------------------------------------------------------ form and JSON

    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return form;
    }

    static String req(Map<String, String> f, String key) {
        String v = f.get(key);
        if (v == null) throw new BadRequest("Missing field " + key);
        return v;
    }

    static int num(Map<String, String> f, String key) {
        try {
            return Integer.parseInt(req(f, key).trim());
        } catch (NumberFormatException e) {
            throw new BadRequest("Field " + key + " must be a whole number");
        }
    }

    static int numOr(Map<String, String> f, String key, String fallback) {
        return f.containsKey(key) ? num(f, key) : Integer.parseInt(fallback);
    }

    /** An id field as a normalised integer string. */
    static String id(Map<String, String> f, String key) {
        return String.valueOf(num(f, key));
    }

    static String fail(String msg) {
        return obj("status", "0", "msg", msg);
    }

    /** A JSON object from key, value, key, value, ... */
    static String obj(String... kv) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2)
            sb.append(i == 0 ? "" : ",").append(quote(kv[i])).append(':').append(quote(kv[i + 1]));
        return sb.append('}').toString();
    }

    /** A JSON object with exactly these keys; a missing value is written as "". */
    static String json(Map<String, String> row, String[] keys) {
        String[] kv = new String[keys.length * 2];
        for (int i = 0; i < keys.length; i++) {
            kv[2 * i] = keys[i];
            kv[2 * i + 1] = row.getOrDefault(keys[i], "");
        }
        return obj(kv);
    }

    static String array(List<String> rows) {
        return "[" + String.join(",", rows) + "]";
    }

    static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : (s == null ? "" : s).toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c == '\n') sb.append("\\n");
            else if (c == '\r') sb.append("\\r");
            else if (c == '\t') sb.append("\\t");
            else if (c < 0x20 || c == '\u2028' || c == '\u2029') sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }
}
