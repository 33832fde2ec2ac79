/*
 * Stand-in for the platform's database side: a new DriverManager connection for each datasource
 * name bound to a JDBC URL, closed on release.
 */
package platform;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Map;

import ru.cg.webbpm.modules.database.api.provider.ConnectionProvider;

public class JdbcConnectionProvider implements ConnectionProvider {

	private final Map<String, String> jdbcUrls;

	public JdbcConnectionProvider(Map<String, String> jdbcUrls) {
		this.jdbcUrls = jdbcUrls;
	}

	@Override
	public Connection getConnection(String datasourceJndiName) {
		String jdbcUrl = jdbcUrls.get(datasourceJndiName);
		if (jdbcUrl == null) {
			throw new IllegalArgumentException("Unknown datasource: " + datasourceJndiName);
		}
		try {
			return DriverManager.getConnection(jdbcUrl);
		} catch (SQLException ex) {
			throw new IllegalStateException("Cannot connect to datasource " + datasourceJndiName, ex);
		}
	}

	@Override
	public void releaseConnection(Connection connection, String datasourceJndiName) {
		try {
			connection.close();
		} catch (SQLException ex) {
			throw new IllegalStateException("Cannot close connection of datasource " + datasourceJndiName, ex);
		}
	}
}
