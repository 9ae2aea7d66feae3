<%@ page contentType="text/html; charset=UTF-8" import="java.util.List" %>
<!DOCTYPE html>
<html>
<head><title>Single Sign-On</title></head>
<body>
<form method="post" action="SSOServlet">
<% for (String field : new String[] { "department", "location", "title" }) { %>
  <label><%= field %>
    <select name="<%= field %>">
    <% for (Object value : (List<?>) request.getAttribute(field + "s")) { %>
      <option><%= value %></option>
    <% } %>
    </select>
  </label>
<% } %>
  <button type="submit">Sign in</button>
</form>
</body>
</html>
