/*
 * Session-scoped Spring controller that fills compiled JasperReports templates and renders them to
 * PDF. Templates are found through ResourceUtil and loaded with JRLoader. Data comes from a bean
 * list, a given JRDataSource, a ResultSet or a JDBC connection built from hibernate.properties.
 * Every path runs its parameters through getParameter so reports receive REPORT_PATH, and the
 * String-returning methods hand the PDF bytes to the inherited setBytes and return null.
 */
package br.gov.pb.mp.sistemabase.view.report;

import br.gov.pb.mp.framework.persistence.exception.ValidationException;
import br.gov.pb.mp.framework.util.io.ResourceUtil;
import br.gov.pb.mp.sistemabase.view.backingbean.AbstractBackingBean;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRResultSetDataSource;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.JasperRunManager;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.engine.util.JRLoader;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("session")
public class RelatorioMBean extends AbstractBackingBean {

    private static final long serialVersionUID = 9193065463782544142L;
    static String nomePDF;

    @Override
    protected ClassLoader getCurrentClassLoader() {
        // Prefers the thread's context class loader and falls back to the loader of this class
        // when none is set.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = getClass().getClassLoader();
        }
        return loader;
    }

    /**
     * Guard for date-range reports: a missing start or end date stops printing with the
     * erro.impressao.data validation message.
     */
    public static void verificaPararmetrostData(Date dataInicial, Date dataFinal) {
        if (dataInicial == null || dataFinal == null){
            throw new ValidationException("erro.impressao.data");
        }
    }

    /**
     * Each list element becomes a bean whose properties feed the report fields; the overload below
     * does the same with an empty parameter map.
     */
    public static String imprimirList(String pathReport, List lista, Map<String, Object> parametros) throws Exception {

        JRDataSource dataSource = new JRBeanCollectionDataSource(lista);

        return imprimirDataSource(pathReport, parametros, dataSource);
    }

    public static String imprimirList(String pathReport, List lista) throws Exception {

        Map<String, Object> parametros = new HashMap<String, Object>();
        JRDataSource dataSource = new JRBeanCollectionDataSource(lista);

        return imprimirDataSource(pathReport, parametros, dataSource);
    }

    /**
     * Resolves the template, adds REPORT_PATH and fills the report from the data source straight
     * into PDF bytes; any failure while loading or filling reaches the caller.
     */
    public static byte[] imprimirDataSourceBytes(String pathReport, Map<String, Object> parametros, JRDataSource dataSource) throws Exception {
        URL relatorioURL = ResourceUtil.getResource(pathReport);

        parametros = getParameter(parametros);
        byte[] bytes = null;
        try {

            JasperReport relatorioJasper;
            relatorioJasper = (JasperReport)JRLoader.loadObject(relatorioURL);

            bytes = JasperRunManager.runReportToPdf(relatorioJasper, parametros, dataSource);
        } catch (Throwable e) {
            throw e;
        }
        return bytes;
    }

    public static String imprimirDataSource(String pathReport, Map<String, Object> parametros, JRDataSource dataSource) throws Exception {
        URL relatorioURL = ResourceUtil.getResource(pathReport);

        byte[] bytes = imprimirDataSourceBytes(pathReport, parametros, dataSource);

        File file = new File(relatorioURL.getFile());
        // The download name comes from the template file, e.g. .../clientes.jasper gives
        // clientes.pdf.
        setBytes(bytes, "application/pdf", file.getName().replace(".jasper", ".pdf"));

        return null;
    }

    public static String imprimir(String pathReport, Map<String, Object> parametros, ResultSet rs) throws Exception {

        URL relatorioURL = ResourceUtil.getResource(pathReport);
        byte[] bytes = imprimirBytes(pathReport, parametros, rs);

        File file = new File(relatorioURL.getFile());

        // An optional FILENAME parameter sets the name: relatorio gives relatorio.pdf, while a
        // null map or a missing or empty value falls back to the template name with .jasper
        // replaced by .pdf.
        String filename = parametros == null ? null : (String)parametros.get("FILENAME");

        if (filename == null || filename.equals("")) {
            filename = file.getName().replace(".jasper", ".pdf");
        } else {
            filename += ".pdf";
        }

        setBytes(bytes, "application/pdf", filename);

        return null;
    }

    public static byte[] imprimirBytes(String pathReport, Map<String, Object> parametros, ResultSet rs) throws Exception {
        URL relatorioURL = ResourceUtil.getResource(pathReport);

        parametros = getParameter(parametros);
        // A connection is opened on every call and closed in the finally block whether or not
        // filling succeeds.
        Connection conn = getConnection();
        JRResultSetDataSource jrRS = new JRResultSetDataSource(rs);

        byte[] bytes = null;

        try {
            JasperReport relatorioJasper;
            relatorioJasper = (JasperReport)JRLoader.loadObject(relatorioURL);

            // With no ResultSet the report runs its own query over the connection; otherwise its
            // rows come from the given ResultSet.
            if (rs == null) {
                bytes = JasperRunManager.runReportToPdf(relatorioJasper, parametros, conn);
            } else {
                bytes = JasperRunManager.runReportToPdf(relatorioJasper, parametros, jrRS);
            }
        } finally {
            conn.close();
        }
        return bytes;
    }

    private static Connection getConnection() throws ClassNotFoundException, SQLException {
        Properties p = new Properties();
        // Settings come from hibernate.properties on the context class loader; an IOException
        // while reading them is rethrown as SQLException.
        try (InputStream con = Thread.currentThread().getContextClassLoader().getResourceAsStream("hibernate.properties")) {
            p.load(con);
        } catch (IOException ex) {
            throw new SQLException(ex);
        }

        String url = p.getProperty("hibernate.connection.url");
        String user = p.getProperty("hibernate.connection.username");
        String password = p.getProperty("hibernate.connection.password");
        String driver = p.getProperty("hibernate.connection.driver_class");

        // Loading the driver class registers it with DriverManager before the connection is
        // requested.
        Class.forName(driver);
        return DriverManager.getConnection(url, user, password);
    }

    /**
     * A null argument gets a new map; otherwise the caller's own map gains the REPORT_PATH entry,
     * the file path of the classpath reports directory.
     */
    private static Map<String, Object> getParameter(Map<String, Object> parametros) {
        if (parametros == null) {

            parametros = new HashMap<String, Object>();
        }

        URL reportURL = ResourceUtil.getResource("classpath:/reports");
        final String reportDir = reportURL.getFile();

        parametros.put("REPORT_PATH", reportDir);

        return parametros;
    }
}
