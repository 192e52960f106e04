<%@ page contentType="text/html;charset=UTF-8" %>
<%-- Page ${name}; its page bean is ${name}.java in the page's package under the Java sources. --%>
<html>
    <head>
        <meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
        <title>${name}</title>
    </head>
    <body>
    </body>
</html>
