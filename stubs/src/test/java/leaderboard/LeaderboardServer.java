package leaderboard;

import com.google.gson.Gson;
import com.jalvotra.myrecord.jdk.Record;
import com.jalvotra.myrecord.jdk.RecordTransport;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import cat.lib.cript.CriptUtils;

/**
 * Stand-in for the game's leaderboard server (not rebuilt here): a small HTTP server on loopback
 * that speaks RecordConnector's protocol. POST {path}/apis with action addRecord or getRecords;
 * it keeps each user's best record per game code and answers a RecordTransport with the best
 * rows, best first.
 */
public class LeaderboardServer
{
	private final Map<String, Map<String, Record>> games=new HashMap<String, Map<String, Record>>();
	private final Gson json=new Gson();
	private HttpServer server;


	/**
	 * Starts on the loopback port given (0 picks a free one) and returns the address that RECORDS_URL takes.
	 */
	public String start(int port) throws IOException
	{
		server=HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),port),0);
		server.createContext("/recordsweb2/apis",this::handle);
		server.start();
		return "http://127.0.0.1:"+server.getAddress().getPort()+"/recordsweb2";
	}


	public void stop()
	{
		server.stop(0);
	}


	private synchronized void handle(HttpExchange exchange) throws IOException
	{
		Map<String, String> params=new HashMap<String, String>();
		for (String param : new String(exchange.getRequestBody().readAllBytes(),StandardCharsets.UTF_8).split("&"))
		{
			int eq=param.indexOf('=');
			if ( eq>0 ) params.put(URLDecoder.decode(param.substring(0,eq),StandardCharsets.UTF_8),URLDecoder.decode(param.substring(eq+1),StandardCharsets.UTF_8));
		}
		Map<String, Record> game=games.computeIfAbsent(String.valueOf(params.get("game")),k -> new LinkedHashMap<String, Record>());
		RecordTransport answer=new RecordTransport();
		answer.setApi(params.get("action"));
		answer.setResult("OK");
		if ( "addRecord".equals(params.get("action")) )
		{
			String score=decode(params.get("sco"));
			if ( score==null || !CriptUtils.md5Cript(score).equals(params.get("crc")) )
			{
				answer.setResult("REFUSED");
			}
			else
			{
				Record best=game.get(params.get("idUser"));
				long punts=Long.parseLong(score);
				if ( best==null || punts>best.getPunts() )
				{
					best=new Record(params.get("idUser"),params.get("name"),LocalDate.now().toString(),punts);
					game.put(params.get("idUser"),best);
				}
				best.setNom(params.get("name"));
			}
		}
		List<Record> records=new ArrayList<Record>(game.values());
		records.sort((a,b) -> Long.compare(b.getPunts(),a.getPunts()));
		int rows=params.containsKey("rows") ? Integer.parseInt(params.get("rows")) : 20;
		records=records.subList(0,Math.min(rows,records.size()));
		for (int cont1=0; cont1<records.size(); cont1++) records.get(cont1).setPosicio(cont1+1);
		answer.setRecords(records.toArray(new Record[0]));

		byte[] body=json.toJson(answer).getBytes(StandardCharsets.UTF_8);
		if ( exchange.getRequestHeaders().getFirst("Cookie")==null ) exchange.getResponseHeaders().add("Set-Cookie","SESSION="+UUID.randomUUID()+"; Path=/");
		exchange.getResponseHeaders().add("Content-Type","application/json; charset=utf-8");
		exchange.sendResponseHeaders(200,body.length);
		try (OutputStream out=exchange.getResponseBody())
		{
			out.write(body);
		}
	}


	/**
	 * Undoes CriptUtils.bookCript: the text reversed, then Base64.
	 */
	private static String decode(String sco)
	{
		try
		{
			return new String(Base64.getUrlDecoder().decode(new StringBuilder(sco).reverse().toString()),StandardCharsets.UTF_8);
		}
		catch (RuntimeException e)
		{
			return null;
		}
	}
}
