/*
 * Enum singleton: when INSTANCE is first touched, it reads database.properties from the classpath
 * root and configures one pooled BasicDataSource from its driver, url, user and password keys, and
 * getDataSource always returns that same pool.
 */
package org.example.eval;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.commons.dbcp2.BasicDataSource;

/**
 * The application's shared resources: the pooled connections to the database
 * named in database.properties
 */
public enum ResourceManager {
	INSTANCE;

	private final BasicDataSource dataSource = new BasicDataSource();

	ResourceManager() {
		Properties settings = new Properties();
		try (InputStream in = ResourceManager.class.getResourceAsStream("/database.properties")) {
			settings.load(in);
		} catch (IOException ioe) {
			// An enum constructor cannot throw a checked exception, so the I/O failure is rethrown
			// unchecked and the enum fails to initialize.
			throw new UncheckedIOException(ioe);
		}
		dataSource.setDriverClassName(settings.getProperty("driver"));
		dataSource.setUrl(settings.getProperty("url"));
		dataSource.setUsername(settings.getProperty("user"));
		dataSource.setPassword(settings.getProperty("password"));
	}

	public DataSource getDataSource() {
		return dataSource;
	}
}
