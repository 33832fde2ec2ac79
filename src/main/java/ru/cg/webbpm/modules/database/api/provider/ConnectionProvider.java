package ru.cg.webbpm.modules.database.api.provider;

import java.sql.Connection;

/**
 * The platform's JDBC connections, by datasource name. Each connection taken is handed back
 * through {@link #releaseConnection}.
 */
public interface ConnectionProvider {

	Connection getConnection(String datasourceJndiName);

	void releaseConnection(Connection connection, String datasourceJndiName);
}
