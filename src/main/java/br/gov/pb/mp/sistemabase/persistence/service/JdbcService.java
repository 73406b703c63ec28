/*
 * Runs SQL over plain JDBC and keeps one Connection per thread in a ThreadLocal, which
 * getConnection opens on first use from ConnectionProperties. executeQuery turns each result row
 * into a map keyed by column label, and executeSQL runs statements and returns the update count.
 * Both bind parameters through initParams and by default close the thread's connection afterwards.
 * Passing closeConnection as false keeps the connection cached, so several calls on one thread
 * share it until closeConnection runs. prepareStatement and prepareStatementReturnIds hand out
 * statements on that connection and close nothing, leaving cleanup to the caller.
 */
package br.gov.pb.mp.sistemabase.persistence.service;

import br.gov.pb.mp.framework.util.exception.SystemException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Classe para a conexão com os banco de dados por meio do jdbc.
 */
public class JdbcService {

     private static final String DATABASE_PROPERTIES = "classpath:/" + "database.properties";
     private ConnectionProperties properties ;
     /**
      * Per-thread cache. A null value means the next getConnection call opens a new connection.
      */
     private ThreadLocal<Connection> connections;
     private static Logger logger = Logger.getLogger(JdbcService.class);

     public JdbcService(String databasePropertiesFilePath){
         properties = new ConnectionProperties(databasePropertiesFilePath);
         connections = new ThreadLocal<Connection>();
     }

     public JdbcService(ConnectionProperties connectionProperties){
         properties = connectionProperties;
         connections = new ThreadLocal<Connection>();
     }


     /**
      * Metodo proprio de consulta
      * @param sql
      * @return
      */
     public List<Map<String, Object>> executeQuery(String sql, Object[] params) {
         return executeQuery(sql, params, true);
     }

     /**
      * Método que executa a consulta
      * @param sql
      * @param params
      * @param closeConnection
      * @return
      */
     public List<Map<String, Object>> executeQuery(String sql, Object[] params, boolean closeConnection) {

         // Each row becomes its own HashMap, stored under both the upper- and lower-case label, so
         // label Nome gives keys NOME and nome. Null columns get no key at all. An empty result
         // gives an empty list.
         List<Map<String, Object>> objResult = new ArrayList<Map<String, Object>>();
         Connection conn = getConnection();
         PreparedStatement stmt = null;
         try {
            stmt = conn.prepareStatement(sql);

            // Inserindo os parametros
            initParams(stmt, params);

            ResultSet result = stmt.executeQuery();
            ResultSetMetaData metaData = result.getMetaData();
            Map<String, Object> obj;
            int columnCount = metaData.getColumnCount();
            while (result.next()) {
                obj = new HashMap<String, Object>();
                for (int j = 1; j < columnCount + 1; j++) {
                    String columnLabel = metaData.getColumnLabel(j);
                    Object value = null;
                    // Colunas BLOB são lidas como bytes
					int tipo = metaData.getColumnType(j);
					// getBytes puts a plain byte array in the map rather than a driver Blob
					// handle.
					if (tipo == Types.BLOB) {
						value = result.getBytes(j);
					} else {
						value = result.getObject(j);
					}
                    if (null != value) {
                        obj.put(columnLabel.toUpperCase(), value);
                        obj.put(columnLabel.toLowerCase(), value);
                    }
                }
                objResult.add(obj);
            }
        } catch (Exception e) {
            // Any failure, including SQL errors, is rethrown as the unchecked SystemException. The
            // finally block still closes the statement and, if asked, the connection.
            throw new SystemException(e);
        } finally {
        	fecharStatement(stmt);
        	if (closeConnection)
        		closeConnection();
        }
        return objResult;
    }


    /**
     * JDBC indexes start at 1, so element n of the array binds to placeholder n. params must not
     * be null because the loop reads it directly. java.sql.Date is tested before java.util.Date
     * because it is a subclass: a java.sql.Date keeps date-only binding, while other Dates become
     * Timestamps with milliseconds.
     */
    private void initParams(PreparedStatement stmt, Object[] params) throws SQLException {
        // Inserindo os parametros
        int i = 1;
        for (Object param : params) {
            if( param instanceof String ) {
                stmt.setString(i, (String)param);
            } else if( param instanceof Integer ) {
                stmt.setInt(i, (Integer) param);
            } else if( param instanceof Long ) {
                stmt.setLong(i, (Long) param);
            } else if( param instanceof Double ) {
                stmt.setDouble(i, (Double) param);
            } else if( param instanceof java.sql.Date ) {
                stmt.setDate(i, (java.sql.Date) param);
            } else if( param instanceof Date ) {
                stmt.setTimestamp(i, new java.sql.Timestamp(((Date) param).getTime()));
            } else if( param instanceof Boolean ) {
                stmt.setBoolean(i, (Boolean) param);
            } else {
                // Null elements also land here and are bound with setObject(i, null).
                logger.info("Tipo de classe desconhecido para montar preparedStatement: " + (param == null ? null : param.getClass()));
                stmt.setObject(i, param);
            }
            i++;
        }
    }

    /**
     * Fetches through getConnection, then clears the thread's slot in finally, so even after a
     * failed close the next call opens a fresh connection.
     */
    public void closeConnection(){
       Connection conn = getConnection();
       if (conn != null){
  	      try{
  	    	 conn.close();
  	      }catch (Exception e) {
				logger.error(e);
		  } finally {
			  connections.set(null);
		  }
       }
    }

    // Faz a conexão, e retorna um objeto Connection
    protected Connection getConnection() {
        // A cached connection is returned as is. Properties are loaded and the driver class
        // registered only when opening a new one.
        Connection conn = connections.get();
        if (null != conn)
            return conn;

        try {
            carregarArquivoDePropriedades();
            Class.forName(properties.getDriver());
            conn = DriverManager.getConnection(properties.getUrl(), properties.getUser(), properties.getPassword());
        } catch (java.lang.ClassNotFoundException e) {
            throw new SystemException(e, "Erro: " + e.getMessage());
        } catch (java.sql.SQLException e) {
            throw new SystemException(e, "Erro: " + e.getMessage());
        } catch (Exception e) {
            throw new SystemException(e, e.getMessage());
        }
        // Cached only after a successful open, so a failed attempt leaves the slot empty.
        connections.set(conn);
        return conn;
    }


    public void carregarArquivoDePropriedades(){
        properties.load();
    }


    public int executeSQL(String sql) throws SQLException {
        // Uses an empty parameter array and closes the connection afterwards.
        return executeSQL(sql, new Object[0], true, null);
    }
    public void executeSQL(String sql, String[] params) throws SQLException {
        executeSQL(sql, params, true, null);
    }
    public void executeSQL(String sql, Object[] params, boolean closeConnection) throws SQLException {
        executeSQL(sql, params, closeConnection, null);
    }

    public int executeSQL(String sql, Object[] params, boolean closeConnection, Integer config) throws SQLException {

        PreparedStatement stmt = null;

        try {
            if(config != null){
                stmt = getConnection().prepareStatement(sql, config);
            }else{
                stmt = getConnection().prepareStatement(sql);
            }
            // Inserindo os parametros
            initParams(stmt, params);

            stmt.execute();

            // Lido antes de fechar a conexão, que também fecha o statement
            return stmt.getUpdateCount();
        } finally {
            fecharStatement(stmt);
            if (closeConnection)
                closeConnection();
        }
    }

    private void fecharStatement(Statement stmt) {
        if (stmt != null) {
            try {
                stmt.close();
            } catch (SQLException e) {
                logger.error(e);
            }
        }
    }

    /**
     * The String array names the columns whose generated keys are returned. The statement lives on
     * the thread's cached connection, which stays open until closeConnection.
     */
    public PreparedStatement prepareStatement(String sql, String[] params) throws SQLException{

	    return getConnection().prepareStatement(sql,params); }

    public PreparedStatement prepareStatementReturnIds(String sql) throws SQLException{

	    return getConnection().prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
    }

	public ConnectionProperties getProperties() {
		return properties;
	}

	/**
	 * A connection already cached on a thread is kept. Only connections opened afterwards use the
	 * new properties.
	 */
	public void setProperties(ConnectionProperties properties) {
		this.properties = properties;
	}

}
