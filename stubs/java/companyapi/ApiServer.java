/*
 * Runs a small HTTP server on a free loopback port, started by the constructor, with port() giving
 * its number and stop() ending it. It returns staff.json for the staff path and answers four
 * SVCL_Mobile_Api calls, each as a one-object JSON array, while any other or too-short path gets
 * 404. A number registers a device only by calling SendOtp, which prints and keeps a six-digit
 * code, and then CheckOtp with that code. After that, AuthenticationCheck and ValidateUser succeed
 * only for that device id.
 */
package companyapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the company's API server, which cannot be had here: the five calls the app makes,
 * on a free port of 127.0.0.1. It keeps its staff in staff.json, and in memory the device
 * registered for each number and the last OTP sent to it. It sends no SMS: it prints the text it
 * would send. Each answer is a JSON array of one object, as the app reads it.
 */
public class ApiServer {

    private final HttpServer server;
    private final JSONArray staff;
    private final Map<String, String> devices = new ConcurrentHashMap<>();
    private final Map<String, String> sentOtps = new ConcurrentHashMap<>();
    private final Map<String, String> verifiedOtps = new ConcurrentHashMap<>();
    private final Map<String, String> sentSms = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    public ApiServer() throws IOException, JSONException {
        try (InputStream in = ApiServer.class.getResourceAsStream("/staff.json")) {
            staff = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The text of the last SMS sent to that number, or null. */
    public String sentSms(String number) {
        return sentSms.get(number);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String answer;
        try {
            answer = answer(path);
        } catch (JSONException | IndexOutOfBoundsException e) { // a path that is not one of the calls
            answer = null;
        }
        byte[] body = (answer == null ? "Not Found" : answer).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String answer(String uriPath) throws JSONException {
        if (uriPath.equals("/online_report/api/StaffDetail"))
            return staff.toString();
        String[] path = uriPath.split("/", -1);
        if (path.length < 5 || !path[1].equals("SVCL_Mobile_Api") || !path[2].equals("api"))
            return null;
        JSONObject result = new JSONObject();
        switch (path[3]) {
            case "AuthenticationCheck": { // {imei}/{number}/{app}
                String number = path[5], device = devices.get(number);
                if (staffCode(number) == null)
                    result.put("Status", "Unauthorized Staff");
                else if (device == null)
                    result.put("Status", "Not Registered");
                else if (device.equals(path[4]))
                    result.put("Status", "AllReady Registered").put("verifyCode", verifiedOtps.get(number));
                else
                    result.put("Status", "Device Not Registered");
                break;
            }
            case "SendOtp": { // {number}-{app}
                String number = path[4].substring(0, path[4].indexOf('-'));
                String app = path[4].substring(number.length() + 1);
                if (staffCode(number) == null) {
                    result.put("Status", "Failure-staffCode");
                    break;
                }
                String otp = String.valueOf(100000 + random.nextInt(900000));
                String sms = "Your OTP for " + app + " App is " + otp + ". Do not share it.";
                sentOtps.put(number, otp);
                sentSms.put(number, sms);
                System.out.println("SMS to " + number + ": " + sms);
                result.put("Status", "Success");
                break;
            }
            case "CheckOtp": { // {number}/{otp}/{imei}/{maker}/{model}/{os}/{app}
                String number = path[4], otp = path[5];
                if (otp.equals(sentOtps.get(number))) {
                    devices.put(number, path[6]);
                    verifiedOtps.put(number, otp);
                    sentOtps.remove(number);
                    result.put("Status", "Success").put("StaffCode", staffCode(number));
                } else {
                    result.put("Status", "Failure").put("StaffCode", "");
                }
                break;
            }
            case "ValidateUser": { // {imei}/{number}/{app}
                String number = path[5];
                if (path[4].equals(devices.get(number)))
                    result.put("Status", "Success").put("StaffCode", staffCode(number));
                else
                    result.put("Status", "Failure");
                break;
            }
            default:
                return null;
        }
        return new JSONArray().put(result).toString();
    }

    private String staffCode(String number) throws JSONException {
        for (int i = 0; i < staff.length(); i++) {
            JSONObject member = staff.getJSONObject(i);
            if (member.getString("PhoneNumber").replaceAll("\\s+", "").equals(number))
                return member.getString("StaffCode");
        }
        return null;
    }
}
