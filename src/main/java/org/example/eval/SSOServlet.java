/*
 * Serves a single-sign-on style page and issues signed tokens, with no state kept between
 * requests. A GET runs three separate queries on the pooled data source from ResourceManager
 * (department names, location countries and distinct employee titles), stores each list as a
 * request attribute and forwards to sso.jsp to render the choices. A POST takes the chosen
 * department, location and title and looks up an employee matching all three. With no match it
 * answers 401; otherwise it writes a JSON object holding the employee's name, the submitted values
 * and a JWT that expires an hour after issue. Every query opens and closes its own connection.
 */
package org.example.eval;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.io.Decoders;
import io.jsonwebtoken.security.Keys;

import jakarta.servlet.RequestDispatcher;
import jakarta.servlet.ServletException;
import jakarta.servlet.annotation.WebServlet;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.crypto.SecretKey;
import javax.sql.DataSource;

import org.apache.commons.dbutils.DbUtils;
import org.json.JSONObject;

@WebServlet("/SSOServlet")
public class SSOServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;  
		
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
	  	
    	// The data source is fetched per request; the three queries below each borrow and release
    	// their own connection from it.
    	DataSource ds = ResourceManager.INSTANCE.getDataSource();
    	
    	final String FIND_DEPARTMENTS = "Select * from Departments";
    	final String FIND_LOCATIONS = "Select country from Locations";
    	final String FIND_TITLES = "SELECT DISTINCT title FROM employee";
    	
    	Statement stmt = null;
    	Connection conn = null;
    	ResultSet results = null;
    	
    	List<String> departments = new ArrayList<>();
    	
    	try {
       	  	conn = ds.getConnection();
       	 	stmt = conn.createStatement();
       	 	// Only the Name column is read from each row, even though the query selects every
       	 	// column.
       	 	results = stmt.executeQuery(FIND_DEPARTMENTS);
       	 	
       	 	while(results.next()) {
       	 		// JDBC matches column labels case-insensitively, so "Name" finds a column declared
       	 		// as name.
       	 		String name = results.getString("Name");
       	 		departments.add(name);
       	 	}
    		
    	} catch (SQLException sqle) {
        	// Wrapping the checked SQLException in an unchecked one lets it leave doGet; the
        	// finally block still runs first, so no connection is left open.
        	throw new IllegalArgumentException(sqle);
       	} finally {
       	 	// Closes all three resources, ignoring any error on close, whether the loop finished
       	 	// or an exception was thrown.
       	 	DbUtils.closeQuietly(conn, stmt, results);
       	} 
    	
    	// Cleared so the next block starts from null; conn is simply overwritten by the next
    	// getConnection call.
    	stmt = null;
    	results = null;
    	
    	List<String> locations = new ArrayList<>();
    	
    	try {
       	  	// A fresh connection is needed because the previous one was closed in the finally
       	  	// block above.
       	  	conn = ds.getConnection();
       	 	stmt = conn.createStatement();
       	 	results = stmt.executeQuery(FIND_LOCATIONS);
       	 	
       	 	while(results.next()) {
       	 		String country = results.getString("Country");
       	 		locations.add(country);
       	 	}
    		
    	} catch (SQLException sqle) {
        	throw new IllegalArgumentException(sqle);
       	} finally {
       	 	DbUtils.closeQuietly(conn, stmt, results);
       	}    	

    	stmt = null;
    	results = null;
    	
    	List<String> titles = new ArrayList<>();
    	
    	try {
       	  	conn = ds.getConnection();
       	 	stmt = conn.createStatement();
       	 	results = stmt.executeQuery(FIND_TITLES);
       	 	
       	 	while(results.next()) {
       	 		String title = results.getString("Title");
       	 		titles.add(title);
       	 	}
    		
    	} catch (SQLException sqle) {
        	throw new IllegalArgumentException(sqle);
       	} finally {
       	 	DbUtils.closeQuietly(conn, stmt, results);
       	}    	
    	
		// These attribute names are the keys the forwarded page must use to find the lists; an
		// empty table yields an empty list, never null.
		request.setAttribute("departments", departments);
		request.setAttribute("locations", locations);
    	request.setAttribute("titles", titles);
    	
		String destination = "sso.jsp";
		RequestDispatcher requestDispatcher = request.getRequestDispatcher(destination);
		// Forwarding needs an uncommitted response, so nothing may be written to it before this
		// call.
		requestDispatcher.forward(request, response);
	}  	
 
 
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    
    	String dept = request.getParameter("department");
    	String location = request.getParameter("location");
    	String title = request.getParameter("title");    	
    	
    	DataSource ds = ResourceManager.INSTANCE.getDataSource();
    	
    	// The subquery turns the submitted department name into its id, so the client sends names
    	// while employee stores ids.
    	final String FIND_EMPLOYEES = "SELECT first_name, last_name FROM employee WHERE department = (SELECT id FROM departments WHERE name = ? ) AND country = ? AND title = ?";
    	
    	PreparedStatement stmt = null;
    	Connection conn = null;
    	ResultSet results = null;
    	
    	String fName = null;
    	String lName = null;
    	
    	try {
       	  	conn = ds.getConnection();
       	 	stmt = conn.prepareStatement(FIND_EMPLOYEES);
       	 	// Parameter indexes follow the order of the placeholders: department name, then
       	 	// country, then title.
       	 	stmt.setString(1, dept);
       	 	stmt.setString(2, location);
       	 	stmt.setString(3, title);
       	 	
       	 	results = stmt.executeQuery();
       	 	
       	 	JSONObject userObject = new JSONObject();
       	 	
       	 	// Only the first matching row is used; any further employees with the same department,
       	 	// country and title are ignored.
       	 	if(results.next()) {       	 		
       	 		fName = results.getString("First_Name");
       	 		lName = results.getString("Last_Name");
       	 		
       	 		userObject.put("first_Name", fName);
       	 		userObject.put("last_Name", lName);
       	 		userObject.put("location", location);
   	 			userObject.put("department", dept);
       	 		userObject.put("title", title);
       	 	} else {
       	 		// Returning here still runs the finally block, so the connection and statement are
       	 		// closed before the 401 goes out.
       	 		response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
       	 		return;
       	 	}
       	 	
       	 	
       	 	String secretString = "PlaceholderSecretKeyReplaceWithRealBase64Key";
       	 	byte[] keyBytes = Decoders.BASE64.decode(secretString);
       	 	// The Base64-decoded bytes become an HMAC-SHA key, and signWith picks the HMAC variant
       	 	// from that key's length.
       	 	SecretKey key = Keys.hmacShaKeyFor(keyBytes);
       	 	
       	 	Date now = new Date();
       	 	// Expiry is issue time plus 3,600,000 ms, so a token issued at 12:00:00 stops being
       	 	// valid at 13:00:00.
       	 	Date expirationDate = new Date(now.getTime() + TimeUnit.MINUTES.toMillis(60));
       	 	
       	 	// Claim keys are all lower case (first_name), while the JSON body uses first_Name and
       	 	// last_Name, so token readers and body readers must use different keys.
       	 	Map<String, Object> claims = new HashMap<>();
		    claims.put("first_name", fName);
		    claims.put("last_name", lName);
		    claims.put("location", location);
		    claims.put("department", dept);
		    claims.put("title", title);       
       	 	
       	 	// setClaims comes first because it replaces the whole claim set; the issuer, subject,
       	 	// issued-at and expiry set afterward are added to it.
       	 	String token = Jwts.builder()
       	 						.setClaims(claims)
       	 						.setIssuer("Auth Service")
       	 						.setSubject(fName + " " + lName)
       	 						.setIssuedAt(now)
       	 						.setExpiration(expirationDate)
       	 						.signWith(key)
       	 						.compact();
       	 	
       	 	
       	 	// The token is added last so the JSON body carries both the plain employee fields and
       	 	// the signed copy of the same values.
       	 	userObject.put("token", token);
       	 	
        	//Return response to Client in JSON format
        	response.setContentType("application/json");
        	// Content type and encoding must be set before getWriter is called, or the writer will
        	// not use UTF-8.
        	response.setCharacterEncoding("UTF-8");
        	
        	String output = userObject.toString();
        	response.getWriter().write(output);
        	
    		
    	} catch (SQLException sqle) {
        	// Any database error reaches the container as an unchecked exception, after the
        	// finally block has closed the resources.
        	throw new IllegalArgumentException(sqle);
       	} finally {
       	 	DbUtils.closeQuietly(conn, stmt, results);
       	}    	
    
    } //End doPost   
    
    
}
