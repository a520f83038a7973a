/*
 * Stand-in for the app's own PHP server, which is not in this repository: its tables (states, cities,
 * users, programs, feeds, pictures) kept in memory and the endpoints of ApiInterface answered from them.
 * Used by the tests and the start command through AppServerStandIn.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class StandInStore {
    private static final int PAGE = 10;
    private static final String[] USER_FIELDS = {"user_id", "user_name", "password", "user_email_id", "user_mobile",
            "user_state", "user_city", "user_address", "user_type", "user_status"};
    private static final Map<String, String> JAMATS = Map.of("1", "Ahle Sunnat", "2", "Ahle Hadees", "3", "Jamat e Islami");
    private static final DateTimeFormatter APP_DATE = DateTimeFormatter.ofPattern("d/M/uuuu");
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final List<Map<String, String>> states = new ArrayList<>();
    private final List<Map<String, String>> cities = new ArrayList<>();
    private final List<Map<String, String>> users = new ArrayList<>();
    private final List<Map<String, String>> programs = new ArrayList<>();
    private final List<Map<String, String>> feeds = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();

    StandInStore() {
        try (InputStream in = StandInStore.class.getResourceAsStream("/standin/seed.json")) {
            JsonObject seed = new Gson().fromJson(new InputStreamReader(Objects.requireNonNull(in, "standin/seed.json"),
                    StandardCharsets.UTF_8), JsonObject.class);
            for (JsonElement s : seed.getAsJsonArray("states")) {
                JsonObject state = s.getAsJsonObject();
                String stateId = state.get("state_id").getAsString();
                states.add(row("state_id", stateId, "state_name", state.get("state_name").getAsString()));
                for (JsonElement c : state.getAsJsonArray("cities")) {
                    JsonObject city = c.getAsJsonObject();
                    cities.add(row("city_id", city.get("city_id").getAsString(), "city_name",
                            city.get("city_name").getAsString(), "state_id", stateId));
                }
            }
            for (JsonElement u : seed.getAsJsonArray("users")) {
                Map<String, String> user = row("token", "");
                for (String field : USER_FIELDS) {
                    JsonElement value = u.getAsJsonObject().get(field);
                    user.put(field, value == null ? "" : value.getAsString());
                }
                users.add(user);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    synchronized Map<String, Object> answer(String endpoint, Map<String, String> p, String imageBase) {
        return switch (endpoint.toLowerCase(Locale.ROOT)) {
            case "state.php" -> ok("stateList", states);
            case "cityasperstate.php" -> citiesOf(p.get("stateId"));
            case "checkuser.php" -> userByMobile(p.get("mobile")) != null ? ok() : fail("This mobile number is not registered");
            case "loginuser.php" -> login(p);
            case "register.php" -> register(p);
            case "resetpassword.php" -> resetPassword(p);
            case "getfeedspage.php" -> feedsPage(p.get("postId"));
            case "addfeeds.php" -> addFeed(p, imageBase);
            case "geteventspage.php" -> eventsPage(p);
            case "addprogram.php" -> addProgram(p, imageBase);
            case "getunapprovedevents.php" -> eventsWithStatus(p);
            case "approvenotapprove.php" -> approveNotApprove(p);
            case "blockuser.php" -> blockUser(p);
            case "submitorderofevents.php" -> submitOrder(p);
            default -> null;
        };
    }

    synchronized byte[] image(String name) {
        return images.get(name);
    }

    synchronized String tokenOf(String mobile) {
        Map<String, String> user = userByMobile(mobile);
        return user == null ? null : user.get("token");
    }

    synchronized String eventStatus(String eventId) {
        Map<String, String> program = byId(programs, "event_id", eventId);
        return program == null ? null : program.get("event_status");
    }

    private Map<String, Object> citiesOf(String stateId) {
        List<Map<String, String>> list = cities.stream().filter(c -> c.get("state_id").equals(stateId)).collect(Collectors.toList());
        return list.isEmpty() ? fail("No cities found", "cityList", List.of()) : ok("cityList", list);
    }

    private Map<String, Object> login(Map<String, String> p) {
        Map<String, String> user = userByMobile(p.get("mobile"));
        Map<String, Object> result;
        if (user == null) {
            result = fail("This mobile number is not registered", "user", List.of());
        } else if (!user.get("password").equals(p.get("password"))) {
            result = fail("Wrong password", "user", List.of());
        } else if ("B".equals(user.get("user_status"))) {
            result = fail("Your account has been blocked. Please contact the admin", "user", List.of());
        } else {
            if (!blank(p.get("token"))) user.put("token", p.get("token"));
            Map<String, String> out = new LinkedHashMap<>();
            for (String field : USER_FIELDS) out.put(field, user.get(field));
            result = ok("message", "Signed in successfully", "user", List.of(out));
        }
        return map("result", result);
    }

    private Map<String, Object> register(Map<String, String> p) {
        String mobile = AppServerStandIn.mobileKey(p.get("mobileno"));
        if (blank(p.get("name")) || blank(p.get("password"))) return fail("Please enter your name and a password");
        if (mobile == null) return fail("Please enter a valid mobile number");
        if (userByMobile(mobile) != null) return fail("This mobile number is already registered");
        users.add(row("user_id", nextId(users, "user_id"), "user_name", p.get("name").trim(), "password", p.get("password"),
                "user_email_id", str(p.get("email")).trim(), "user_mobile", mobile, "user_state", "", "user_city", "",
                "user_address", "", "user_type", "USR", "user_status", "Y", "token", ""));
        return ok("message", "Registered successfully");
    }

    private Map<String, Object> resetPassword(Map<String, String> p) {
        Map<String, String> user = userByMobile(p.get("mobile"));
        if (user == null || !blank(p.get("userId")) && !user.get("user_id").equals(p.get("userId")))
            return fail("No account has this mobile number");
        if (blank(p.get("newPassword"))) return fail("Please enter a new password");
        user.put("password", p.get("newPassword"));
        return ok("message", "Password changed successfully");
    }

    private Map<String, Object> feedsPage(String postId) {
        List<Map<String, String>> newest = feeds.stream().sorted(Comparator.comparingInt((Map<String, String> f) -> num(f.get("feed_id"))).reversed())
                .filter(f -> blank(postId) || "0".equals(postId) || num(f.get("feed_id")) < num(postId)).collect(Collectors.toList());
        if (newest.isEmpty()) return fail("No feeds found", "lastFeedId", "", "feedList", List.of());
        List<Map<String, String>> page = newest.subList(0, Math.min(PAGE, newest.size()));
        List<Map<String, String>> out = page.stream().map(f -> row("feed_id", f.get("feed_id"), "feed_title", f.get("feed_title"),
                "feed_image", f.get("feed_image"), "feed_description", f.get("feed_description"))).collect(Collectors.toList());
        return ok("lastFeedId", newest.size() > PAGE ? page.get(PAGE - 1).get("feed_id") : "", "feedList", out);
    }

    private Map<String, Object> addFeed(Map<String, String> p, String imageBase) {
        if (blank(p.get("title")) && blank(p.get("description")) && blank(p.get("image")))
            return fail("Please enter a title, a description or a picture");
        String id = nextId(feeds, "feed_id");
        String image = storeImage(p.get("image"), p.get("imageName"), "feed_" + id, imageBase);
        if (image == null) return fail("The picture could not be read");
        feeds.add(row("feed_id", id, "feed_title", str(p.get("title")), "feed_image", image, "feed_description",
                str(p.get("description")), "feed_created_by", str(p.get("createdBy")), "feed_created_from", str(p.get("createdFrom")),
                "createdOn", LocalDateTime.now().format(STAMP)));
        return ok("message", "Feed added successfully");
    }

    private Map<String, Object> eventsPage(Map<String, String> p) {
        Predicate<Map<String, String>> filter = filter(p);
        if (filter == null) return fail("Please choose valid dates", "lastEventId", "", "eventList", List.of());
        Comparator<Map<String, String>> order = Comparator.comparingInt((Map<String, String> e) -> serial(e) > 0 ? 0 : 1)
                .thenComparingInt(e -> serial(e) > 0 ? serial(e) : 0).thenComparingInt(e -> -num(e.get("event_id")));
        String cursorId = p.get("eventId");
        Map<String, String> cursor = blank(cursorId) || "0".equals(cursorId) ? null
                : Objects.requireNonNullElse(byId(programs, "event_id", cursorId), row("event_id", cursorId, "order_by", "0"));
        List<Map<String, String>> list = programs.stream().filter(e -> "Y".equals(e.get("event_status"))).filter(filter)
                .filter(e -> cursor == null || order.compare(e, cursor) > 0).sorted(order).collect(Collectors.toList());
        if (list.isEmpty()) return fail("No programs found", "lastEventId", "", "eventList", List.of());
        List<Map<String, String>> page = list.subList(0, Math.min(PAGE, list.size()));
        return ok("lastEventId", list.size() > PAGE ? page.get(PAGE - 1).get("event_id") : "",
                "eventList", page.stream().map(this::view).collect(Collectors.toList()));
    }

    private Map<String, Object> eventsWithStatus(Map<String, String> p) {
        Predicate<Map<String, String>> filter = filter(p);
        if (filter == null) return fail("Please choose valid dates", "lastEventId", "", "eventList", List.of());
        String status = blank(p.get("eventStatus")) ? "N" : p.get("eventStatus");
        List<Map<String, String>> list = programs.stream().filter(e -> status.equals(e.get("event_status"))).filter(filter)
                .sorted(Comparator.comparingInt((Map<String, String> e) -> num(e.get("event_id"))).reversed())
                .map(this::view).collect(Collectors.toList());
        return list.isEmpty() ? fail("No programs found", "lastEventId", "", "eventList", List.of())
                : ok("lastEventId", "", "eventList", list);
    }

    private Map<String, Object> addProgram(Map<String, String> p, String imageBase) {
        Map<String, String> user = byId(users, "user_id", p.get("userId"));
        if (user == null) return fail("Please sign in to add a program");
        if ("B".equals(user.get("user_status"))) return fail("Your account has been blocked. Please contact the admin");
        String from = date(p.get("fromDate")), to = date(p.get("toDate"));
        String start = time(p.get("startTime")), end = blank(p.get("endTime")) ? "" : time(p.get("endTime"));
        if (from == null || to == null || from.isEmpty() || to.isEmpty() || to.compareTo(from) < 0)
            return fail("Please choose valid from and to dates");
        if (start == null || start.isEmpty() || end == null) return fail("Please choose a valid start time");
        Map<String, String> state = byId(states, "state_id", p.get("stateId"));
        if (state == null) return fail("Please select a state");
        if (blank(p.get("title")) || blank(p.get("orgName"))) return fail("Please enter the title and the organisation name");
        String cityId = str(p.get("cityId")), cityName = str(p.get("cityName")).trim();
        if (blank(cityId) || "0".equals(cityId) || byId(cities, "city_id", cityId) == null) {
            cityId = "";
            if (!cityName.isEmpty()) {
                Map<String, String> city = cities.stream().filter(c -> c.get("state_id").equals(state.get("state_id"))
                        && c.get("city_name").equalsIgnoreCase(cityName)).findFirst().orElse(null);
                if (city == null) {
                    city = row("city_id", nextId(cities, "city_id"), "city_name", cityName, "state_id", state.get("state_id"));
                    cities.add(city);
                }
                cityId = city.get("city_id");
            }
        }
        String id = nextId(programs, "event_id");
        String image = storeImage(p.get("image"), p.get("imageName"), "event_" + id, imageBase);
        if (image == null) return fail("The picture could not be read");
        programs.add(row("event_id", id, "event_fromdate", from, "event_todate", to, "event_starttime", start,
                "event_endtime", end, "event_jamat_id", str(p.get("jamatId")), "event_aalim_name", str(p.get("aalimName")),
                "event_zeresarparasti", str(p.get("zereSarparasti")), "event_title", p.get("title").trim(),
                "event_org_name", p.get("orgName").trim(), "event_message", str(p.get("message")), "event_image_name", image,
                "event_state_id", state.get("state_id"), "event_city_id", cityId, "event_status", "N",
                "event_created_by", user.get("user_id"), "createdOn", LocalDateTime.now().format(STAMP),
                "approved_by", "", "order_by", "0"));
        return ok("message", "Program sent for approval");
    }

    private Map<String, Object> approveNotApprove(Map<String, String> p) {
        Map<String, String> program = byId(programs, "event_id", p.get("eventId"));
        String flag = str(p.get("eventFlag"));
        if (program == null) return fail("Program not found");
        if (!List.of("Y", "C", "D").contains(flag)) return fail("Unknown status " + flag);
        String serial = "Y".equals(flag) ? str(p.getOrDefault("orderBy", program.get("order_by"))).trim() : "0";
        Map<String, Object> refused = checkSerial(blank(serial) ? "0" : serial);
        if (refused != null) return refused;
        program.put("order_by", blank(serial) ? "0" : String.valueOf(num(serial)));
        program.put("event_status", flag);
        program.put("approved_by", nameOf(p.get("userId")));
        return ok("message", "Program updated successfully");
    }

    private Map<String, Object> blockUser(Map<String, String> p) {
        Map<String, String> user = byId(users, "user_id", p.get("blockUserId"));
        if (user == null) return fail("User not found");
        if ("AD".equals(user.get("user_type"))) return fail("An admin cannot be blocked");
        user.put("user_status", "B");
        Map<String, String> program = byId(programs, "event_id", p.get("eventId"));
        String status = str(p.get("eventStatus"));
        if (program != null && List.of("N", "Y", "C", "D").contains(status)) {
            program.put("event_status", status);
            program.put("approved_by", nameOf(p.get("userId")));
            if (!"Y".equals(status)) program.put("order_by", "0");
        }
        return ok("message", "User blocked successfully");
    }

    private Map<String, Object> submitOrder(Map<String, String> p) {
        Map<String, String> program = byId(programs, "event_id", p.get("eventId"));
        if (program == null) return fail("Program not found");
        String serial = str(p.get("orderNo")).trim();
        Map<String, Object> refused = checkSerial(serial);
        if (refused != null) return refused;
        program.put("order_by", String.valueOf(num(serial)));
        return ok("message", "Serial number updated successfully");
    }

    // a number another program holds is accepted: the app finds those itself (EventsAdapter) and lets the admin swap them
    private Map<String, Object> checkSerial(String serial) {
        return serial.matches("\\d{1,6}") ? null : fail("Serial number should be a number");
    }

    private Predicate<Map<String, String>> filter(Map<String, String> p) {
        String from = date(p.get("fromDate")), to = date(p.get("toDate")), stateId = str(p.get("stateId"));
        if (from == null || to == null) return null;
        return e -> (from.isEmpty() || e.get("event_todate").compareTo(from) >= 0)
                && (to.isEmpty() || e.get("event_fromdate").compareTo(to) <= 0)
                && (stateId.isEmpty() || "0".equals(stateId) || stateId.equals(e.get("event_state_id")));
    }

    private Map<String, String> view(Map<String, String> e) {
        Map<String, String> out = new LinkedHashMap<>(e);
        Map<String, String> poster = byId(users, "user_id", e.get("event_created_by"));
        Map<String, String> city = byId(cities, "city_id", e.get("event_city_id"));
        Map<String, String> state = byId(states, "state_id", e.get("event_state_id"));
        out.put("user_name", poster == null ? "" : poster.get("user_name"));
        out.put("user_mobile", poster == null ? "" : poster.get("user_mobile"));
        out.put("city_name", city == null ? "" : city.get("city_name"));
        out.put("state_name", state == null ? "" : state.get("state_name"));
        out.put("jamat_name", JAMATS.getOrDefault(e.get("event_jamat_id"), ""));
        return out;
    }

    private String storeImage(String base64, String name, String fallbackName, String imageBase) {
        if (blank(base64)) return "";
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(base64.replaceFirst("^data:[^,]*,", ""));
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (bytes.length == 0) return null;
        String fileName = str(name).replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "_");
        if (fileName.isEmpty() || fileName.startsWith(".")) fileName = fallbackName + ".jpg";
        if (images.containsKey(fileName)) fileName = fallbackName + "_" + fileName;
        images.put(fileName, bytes);
        return imageBase + fileName;
    }

    private Map<String, String> userByMobile(String mobile) {
        String key = AppServerStandIn.mobileKey(mobile);
        return key == null ? null : users.stream().filter(u -> key.equals(AppServerStandIn.mobileKey(u.get("user_mobile"))))
                .findFirst().orElse(null);
    }

    private String nameOf(String userId) {
        Map<String, String> user = byId(users, "user_id", userId);
        return user == null ? "" : user.get("user_name");
    }

    private static Map<String, String> byId(List<Map<String, String>> table, String key, String id) {
        return id == null ? null : table.stream().filter(r -> id.equals(r.get(key))).findFirst().orElse(null);
    }

    private static String nextId(List<Map<String, String>> table, String key) {
        return String.valueOf(table.stream().mapToInt(r -> num(r.get(key))).max().orElse(0) + 1);
    }

    /** yyyy-MM-dd from dd/MM/yyyy (or yyyy-MM-dd); "" when blank; null when not a date. */
    private static String date(String value) {
        if (blank(value)) return "";
        try {
            return (value.contains("/") ? LocalDate.parse(value.trim(), APP_DATE) : LocalDate.parse(value.trim())).toString();
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /** HH:mm:ss from HH:mm[:ss]; "" when blank; null when not a time. */
    private static String time(String value) {
        if (blank(value)) return "";
        try {
            return LocalTime.parse(value.trim()).format(DateTimeFormatter.ofPattern("HH:mm:ss"));
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static int serial(Map<String, String> e) {
        return num(e.get("order_by"));
    }

    private static int num(String value) {
        try {
            return Integer.parseInt(str(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean blank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static String str(String value) {
        return value == null ? "" : value;
    }

    private static Map<String, String> row(String... keyValues) {
        Map<String, String> row = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) row.put(keyValues[i], keyValues[i + 1]);
        return row;
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) map.put((String) keyValues[i], keyValues[i + 1]);
        return map;
    }

    private static Map<String, Object> ok(Object... keyValues) {
        Map<String, Object> answer = map("error", false, "statusMsg", "S", "message", "");
        answer.putAll(map(keyValues));
        return answer;
    }

    private static Map<String, Object> fail(String message, Object... keyValues) {
        Map<String, Object> answer = map("error", true, "statusMsg", "F", "message", message);
        answer.putAll(map(keyValues));
        return answer;
    }
}
