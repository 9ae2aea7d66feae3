/*
 * Drives SSOServlet through Mockito request and response mocks against the database that
 * ResourceManager is configured for. The GET test checks that department, location and distinct
 * title lists are set on the request before it is forwarded to sso.jsp. The POST tests check that
 * a matching department, location and title returns the employee as JSON with a signed JWT, and
 * that an unmatched combination returns 401 with no body.
 */
package org.example.eval;

import static org.junit.Assert.assertEquals;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.io.Decoders;
import io.jsonwebtoken.security.Keys;

import jakarta.servlet.RequestDispatcher;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.Statement;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs both jobs of {@link SSOServlet} on the in-memory database of the test settings
 */
public class SSOServletTest {

	/**
	 * Runs once for the whole class. The employee columns are first name, last name, department
	 * id, location and title, so Ada is the only IT employee in Japan, and Clerk appears twice.
	 */
	@BeforeClass
	public static void loadRows() throws Exception {
		try (Connection conn = ResourceManager.INSTANCE.getDataSource().getConnection();
				Statement stmt = conn.createStatement()) {
			stmt.executeUpdate("INSERT INTO departments VALUES (1, 'Sales'), (2, 'IT')");
			stmt.executeUpdate("INSERT INTO locations VALUES ('Canada'), ('Japan')");
			stmt.executeUpdate("INSERT INTO employee VALUES ('Ada', 'King', 2, 'Japan', 'Engineer'),"
					+ " ('Bob', 'Lee', 1, 'Canada', 'Clerk'), ('Cy', 'Moe', 1, 'Japan', 'Clerk')");
		}
	}

	@Test
	public void getListsChoicesAndForwardsToPage() throws Exception {
		HttpServletRequest request = mock(HttpServletRequest.class);
		RequestDispatcher dispatcher = mock(RequestDispatcher.class);
		HttpServletResponse response = mock(HttpServletResponse.class);
		// The servlet must ask for exactly "sso.jsp"; any other path gets null from the mock, and
		// forwarding would fail.
		when(request.getRequestDispatcher("sso.jsp")).thenReturn(dispatcher);

		new SSOServlet().doGet(request, response);

		// the servlet's SQL sets no order, and DISTINCT must drop the second Clerk
		verify(request).setAttribute(eq("departments"), holds("Sales", "IT"));
		verify(request).setAttribute(eq("locations"), holds("Canada", "Japan"));
		verify(request).setAttribute(eq("titles"), holds("Clerk", "Engineer"));
		verify(dispatcher).forward(request, response);
	}

	/**
	 * The check ignores order but not duplicates: [Clerk, Clerk, Engineer] has size 3 and fails
	 * against two values even though the sets match.
	 */
	private static Object holds(String... values) {
		return argThat(list -> ((List<?>) list).size() == values.length && Set.copyOf((List<?>) list).equals(Set.of(values)));
	}

	@Test
	public void postAnswersEmployeeWithSignedToken() throws Exception {
		HttpServletRequest request = mock(HttpServletRequest.class);
		HttpServletResponse response = mock(HttpServletResponse.class);
		// Department id 2 is IT, so this combination selects only Ada.
		when(request.getParameter("department")).thenReturn("IT");
		when(request.getParameter("location")).thenReturn("Japan");
		when(request.getParameter("title")).thenReturn("Engineer");
		StringWriter body = new StringWriter();
		when(response.getWriter()).thenReturn(new PrintWriter(body));

		new SSOServlet().doPost(request, response);

		verify(response).setContentType("application/json");
		// The JSON keys use "first_Name" while the claim uses "first_name", and the test pins both
		// spellings exactly.
		JSONObject json = new JSONObject(body.toString());
		assertEquals("Ada", json.getString("first_Name"));
		assertEquals("King", json.getString("last_Name"));
		assertEquals("Japan", json.getString("location"));
		assertEquals("IT", json.getString("department"));
		assertEquals("Engineer", json.getString("title"));

		// Parsing throws unless the signature verifies with this HMAC key and the token has not
		// expired, so a passing test ties the servlet's signing key to this one.
		Claims claims = Jwts.parser()
				.verifyWith(Keys.hmacShaKeyFor(Decoders.BASE64.decode("PlaceholderSecretKeyReplaceWithRealBase64Key")))
				.build().parseSignedClaims(json.getString("token")).getPayload();
		assertEquals("Auth Service", claims.getIssuer());
		assertEquals("Ada King", claims.getSubject());
		assertEquals("Ada", claims.get("first_name"));
		assertEquals("IT", claims.get("department"));
		// The expiry minus the issued-at time must be 3,600,000 ms, which is one hour.
		assertEquals(60 * 60 * 1000L, claims.getExpiration().getTime() - claims.getIssuedAt().getTime());
	}

	@Test
	public void postRefusesTokenWhenNoEmployeeMatches() throws Exception {
		HttpServletRequest request = mock(HttpServletRequest.class);
		HttpServletResponse response = mock(HttpServletResponse.class);
		when(request.getParameter("department")).thenReturn("IT");
		// Bob is a Clerk in Canada but works in Sales, so no employee matches IT, Canada and
		// Clerk.
		when(request.getParameter("location")).thenReturn("Canada");
		when(request.getParameter("title")).thenReturn("Clerk");

		new SSOServlet().doPost(request, response);

		verify(response).sendError(HttpServletResponse.SC_UNAUTHORIZED);
		// Confirms that the refusal writes no JSON body at all.
		verify(response, never()).getWriter();
	}
}
