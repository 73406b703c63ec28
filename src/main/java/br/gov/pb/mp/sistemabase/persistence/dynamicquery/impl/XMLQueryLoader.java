/*
 * Loads a QueryBuilder from an XML file on the classpath using Castor. A fixed mapping file,
 * query.builder.mapping.xml, sits in the same package directory as this class and tells the
 * Unmarshaller how to fill the builder. The query file named by the caller supplies the data.
 * After unmarshalling, the builder's references are checked, and any failure is logged and
 * rethrown as a RuntimeException. The class only has static methods.
 */
package br.gov.pb.mp.sistemabase.persistence.dynamicquery.impl;

import br.gov.pb.mp.framework.util.io.ResourceUtil;
import br.gov.pb.mp.framework.util.reflection.Bean;

import java.io.InputStream;
import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.xml.Unmarshaller;
import org.xml.sax.InputSource;

public class XMLQueryLoader {
    private static final Log logger = LogFactory.getLog(XMLQueryLoader.class);

    /**
     * Empty constructor to avoid instantiating this class.
     */
    private XMLQueryLoader() {
    }

    /**
     * Convenience form that fills a fresh QueryBuilder.
     */
    public static QueryBuilder loadQueryBuilder(String fileName) {
        return loadQueryBuilder(fileName, new QueryBuilder());
    }

    /**
     * Fills the given builder in place and returns that same instance. The mapping is loaded first
     * because the Unmarshaller must have it set before unmarshal reads the query file.
     */
    public static QueryBuilder loadQueryBuilder(String fileName, QueryBuilder queryBuilder) {
        InputSource input = null;
        InputStream queryMappingStream = null;
        InputStream queriesStream = null;
        try {
            if (logger.isDebugEnabled()) {
                logger.debug("Loading QueryBuilder:" + fileName);
            }
            Mapping mapping = new Mapping();
            // Load the mapping file into a Mapping object
            String path = Bean.getPackage(XMLQueryLoader.class).getName().replace('.', '/');
            URL queryMappingURL = ResourceUtil.getResource("classpath:/" + path + "/"
                    + "query.builder.mapping.xml");
            if (queryMappingURL == null) {
                logger.error("File not found: " + fileName);
                throw new RuntimeException("Mapping file not found");
            }
            queryMappingStream = queryMappingURL.openStream();
            mapping.loadMapping(new InputSource(queryMappingStream));
            // The Unmarshaller is built around the caller's instance, so unmarshalling writes into
            // queryBuilder instead of creating a new root object.
            Unmarshaller un = new Unmarshaller(queryBuilder);
            un.setMapping(mapping);

            URL queriesXMLURL = ResourceUtil.getResource("classpath:/" + fileName);
            if (queriesXMLURL == null) {
                logger.error("File not found: " + fileName);
                throw new RuntimeException("Query file not found: " + fileName);
            }
            queriesStream = queriesXMLURL.openStream();
            input = new InputSource(queriesStream);
            un.unmarshal(input);
            // Runs only after the whole query file has been read, so every query defined in it is
            // present when references are checked.
            queryBuilder.checkReferences();
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.error("loadQueryBuilder fail!", ex);
            throw new RuntimeException("loadQueryBuilder fail!", ex);
        } finally {
            // Each close sits in its own try, so one failure is logged without skipping the
            // others. The byte stream of input is queriesStream itself, so this block and the
            // third one close the same stream.
            try {
                if (input != null && input.getByteStream() != null) {
                    input.getByteStream().close();
                }
            } catch (Exception e) {
                logger.error(e);
            }

            try {
                if (queryMappingStream != null) {
                    queryMappingStream.close();
                }
            } catch (Exception e) {
                logger.error(e);
            }

            try {
                if (queriesStream != null) {
                    queriesStream.close();
                }
            } catch (Exception e) {
                logger.error(e);
            }
        }
        return queryBuilder;
    }
}
