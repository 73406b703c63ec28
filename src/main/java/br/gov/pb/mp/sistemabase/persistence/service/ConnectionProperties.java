/*
 * Reads JDBC connection settings from a properties file and exposes the driver, url, user and
 * password keys. The path is resolved by ResourceUtil. load must run before the getters; until
 * then the Properties object is empty and each getter returns null.
 */
package br.gov.pb.mp.sistemabase.persistence.service;

import br.gov.pb.mp.framework.util.exception.SystemException;
import br.gov.pb.mp.framework.util.io.ResourceUtil;

import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

/**
 * Propriedades da conexão jdbc (driver, url, user, password), lidas de um arquivo
 * ("classpath:/..." ou caminho no sistema de arquivos).
 */
public class ConnectionProperties {

     private String propertiesPath;
     private Properties properties = new Properties();

     public ConnectionProperties(String propertiesPath) {
         this.propertiesPath = propertiesPath;
     }

     public void load() {
         // A null URL means the path could not be resolved, which is reported with the path in the
         // message.
         URL url = ResourceUtil.getResource(propertiesPath);
         if (url == null) {
             throw new SystemException("Arquivo de propriedades não encontrado: " + propertiesPath);
         }
         try {
             InputStream in = url.openStream();
             try {
                 properties.load(in);
             } finally {
                 // Closed in finally so the stream is released even when parsing fails.
                 in.close();
             }
         } catch (Exception e) {
             // Any read or parse failure is rethrown as SystemException with the cause and the
             // path.
             throw new SystemException(e, "Erro ao ler " + propertiesPath);
         }
     }

     public String getDriver() {
         return properties.getProperty("driver");
     }

     public String getUrl() {
         return properties.getProperty("url");
     }

     public String getUser() {
         return properties.getProperty("user");
     }

     public String getPassword() {
         return properties.getProperty("password");
     }
}
