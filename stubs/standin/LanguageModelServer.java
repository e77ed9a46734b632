// Stand-in for the outside language-model service (its chat-completions endpoint) that the meeting
// module's AI task creation calls: GPT.baseUrl points at it. It answers in the shape the caller
// parses, from the request it gets: one task per line of the user's message after the first line
// (the meeting date), as {"tasks":[{"summary":..., "owner":"", "depart":""}, ...]}.
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class LanguageModelServer {
	private final HttpServer server;

	/** Serves on localhost at the port (0: a free one) until stop(). */
	public LanguageModelServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::answer);
		server.start();
	}

	/** The address for GPT.baseUrl. */
	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/v1";
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String userText = "";
		JSONArray messages = request.optJSONArray("messages");
		for (int i = 0; messages != null && i < messages.length(); i++) {
			if ("user".equals(messages.getJSONObject(i).optString("role"))) {
				userText = messages.getJSONObject(i).optString("content");
			}
		}
		JSONArray tasks = new JSONArray();
		String[] lines = userText.split("\n");
		for (int i = 1; i < lines.length; i++) {
			if (!lines[i].isBlank()) {
				tasks.put(new JSONObject().put("summary", lines[i].trim()).put("owner", "").put("depart", ""));
			}
		}
		JSONObject message = new JSONObject().put("role", "assistant")
				.put("content", new JSONObject().put("tasks", tasks).toString());
		JSONObject response = new JSONObject().put("id", "standin").put("object", "chat.completion")
				.put("created", System.currentTimeMillis() / 1000).put("model", request.optString("model"))
				.put("choices", new JSONArray().put(new JSONObject().put("index", 0).put("message", message)
						.put("finish_reason", "stop")))
				.put("usage", new JSONObject().put("prompt_tokens", 0).put("completion_tokens", 0).put("total_tokens", 0));
		byte[] body = response.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** Runs the stand-in on the given port (default 8089) for a try of the running program. */
	public static void main(String[] args) throws IOException {
		LanguageModelServer s = new LanguageModelServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("language-model stand-in at " + s.baseUrl());
	}
}
