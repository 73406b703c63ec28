package br.gov.pb.mp.sistemabase.view.el;

import br.gov.pb.mp.framework.persistence.paging.PagedList;
import br.gov.pb.mp.framework.util.date.DateUtil;
import br.gov.pb.mp.framework.util.exception.SystemException;
import br.gov.pb.mp.framework.util.io.FileUtil;
import br.gov.pb.mp.framework.util.logging.LogTime;
import br.gov.pb.mp.framework.util.reflection.Bean;
import br.gov.pb.mp.framework.util.reflection.ReflectionException;
import br.gov.pb.mp.framework.util.string.StringUtils;
import br.gov.pb.mp.sistemabase.model.entities.ILogon;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.swing.text.MaskFormatter;

/**
 * Funcoes customizadas para poder acessar uma classe estatica em EL.<br>
 * Uso:<br>
 * no jsp: <code> &lt;%@ taglib prefix="mp" uri="/br/gov/pb/mp/teletrabalho/util"%&gt; </code><br>
 * uso: <code><br>public static String func(String x){},<br> public static int func2(int y){}</code><br>
 * Em suas paginas, use a notacao ${mp:func('fulano')}<br>
 * Ou ${mp:func2(5)} para invocar seus metodos<br>
 */
public class ElFunctions {
	
	private static LogTime time = new LogTime(ElFunctions.class);

	private static final int SUBTEXT_SIZE = 90;
	/**
	 * SimpleDateFormat keeps mutable state, and these static functions run on concurrent request
	 * threads, so each thread gets its own instance.
	 */
	private static ThreadLocal<SimpleDateFormat> dateFormatter = ThreadLocal.withInitial(() -> new SimpleDateFormat("dd/MM/yyyy HH:mm:ss"));

	public static String toString(Object objeto){
		if(objeto == null){
			return "";
		}
		if(objeto instanceof Date){
			// Dates use the thread's dd/MM/yyyy HH:mm:ss formatter; other objects use their own
			// toString().
			return dateFormatter.get().format((Date)objeto);
		}
		
		return objeto.toString();
	}
	
	/**
	 * Obtem a diferenca em dias entre duas datas
	 * <br>
	 * 		new Date(1) -> Despreza horas<br>
	 * 		new Date(2) -> Despreza horas<br>
	 * <br>		
	 * Retorno: <br>
	 * 		1 se new Date(1) &gt; new Date(2)<br>
	 * 		0 se new Date(1) = new Date(2)<br>
	 * 		-1 se new Date(1) &lt; new Date(2)<br>
	 * 
	 * tags: {@link DateUtil#calculateDifference(Date, Date)}
	 * @param a
	 * @param b
	 * @return
	 */
	public static Integer calculateDifference(Date a, Date b) {
		return DateUtil.calculateDifference(a, b);
	}
	
	public static Long toLong(Object objeto){
		return StringUtils.getLong(objeto);
	}
	
	public static Boolean equals(Object obj1, Object obj2){
		// Null-safe: two nulls are equal, and one null is unequal to anything.
		if(obj1 == null && obj2 == null){
			return true;
		}
		if(obj1 != null && obj2 != null){
			return obj1.equals(obj2);
		}
		return false;
	}

	public static String rendered(Boolean rendered){
		if(rendered){
			// The empty display value is not a valid CSS declaration and is ignored, so the
			// element keeps its default display. A null argument fails on unboxing.
			return "display: ; ";
		}
		return "display: none;";
	}

	public static boolean contains(Collection collection, Object obj){
		if(collection == null){
			return false;
		}
		return collection.contains(obj);
	}
	
	public static Object defaultIfNull(Object value, Object defaultValue){
		if(value == null){
			value = defaultValue;
		}
		return value;
	}
	
	public static Object coalesce(Object value, Object defaultValue){
		return defaultIfNull(value, defaultValue);
	}
		
	public static String capitalize(String frase, List<String> exceptions){
		return StringUtils.capitalize(frase, exceptions);
	}

	public static String capitalize(String frase){
		return StringUtils.capitalize(frase);
	}
	
	/**
	 * Avalia uma expressao sobre o objeto; objetos nulos retornam string vazia.
	 * 
	 * @param object
	 * @param strExpression
	 * @return
	 */
	public static String objExpression(Object object, String strExpression) {
		// pula objetos nulos
		if(object == null){
			return "";
		}
		// An object whose toString() gives "null" is treated the same as a null reference.
		if(object.toString().equals("null")){
			return "";
		}
		return Bean.objExpression(object, strExpression);
	}
	
	/**
	 * Retorna o primeiro minuto+segundo da hora. m=0,s=0 -&gt; 01/03/2012 00:00:00
	 * @param date
	 * @return
	 */
	public static Date primeiroSegundo(Date date){
		if(date == null){
			return null;
		}
		return DateUtil.primeiroSegundo(date);
	}
	
	/**
	 * Retorna o ultimo minuto+segundo da hora. m=59,s=59 -&gt; 01/03/2012 23:59:59
	 * @param date
	 * @return
	 */
	public static Date ultimoSegundo(Date date){
		if(date == null){
			return null;
		}
		return DateUtil.ultimoSegundo(date);
	}
	
	/**
	 * Obtem a propriedade de um objeto. Nao falha: se for atributo invalido, retorna string vazia.
	 * tag: {@link Bean#property(Object, String)}
	 * @param object
	 * @param propertyName
	 * @return
	 * @throws ReflectionException
	 */
	public static String propertyIgnoreNull(Object object, String propertyName) throws ReflectionException {
		return Bean.propertyIgnoreNull(object, propertyName);
	}
	
	/**
	 * Obtem a propriedade de um objeto
	 * tag: {@link Bean#property(Object, String)}
	 * @param object
	 * @param propertyName
	 * @return
	 * @throws ReflectionException
	 */
	public static String property(Object object, String propertyName) throws ReflectionException {
		return Bean.property(object, propertyName);
	}
	
	/**
	 * Obtem um numero aleatorio entre 0 (inclusive) e 1 (exclusive)
	 * 
	 * @return
	 */
	public static Double random(){
		return Math.random();
	}

	/**
	 * Obtem uma variavel do contexto da sessao
	 * @param request
	 * @param varName
	 * @return
	 */
	public static Object  getFromSession(HttpServletRequest request, String varName){
		return request.getSession().getAttribute(varName);
	}
	
	/**
	 * Define um atributo no contexto do request
	 * @param request
	 * @param varName
	 * @param content
	 */
	public static void set(HttpServletRequest request, String varName, Object content){
		// Removing first makes attribute listeners see a removal followed by an addition rather
		// than a replacement.
		if(request.getAttribute(varName) != null){
			request.removeAttribute(varName);
		}
		request.setAttribute(varName, content);
	}
	
	
	/**
	 * Obtem uma variavel do contexto do request
	 * @param request
	 * @param varName
	 * @return
	 */
	public static Object  get(HttpServletRequest request, String varName){
		return request.getAttribute(varName);
	}
	
	/**
	 * @param serviceName nome do servico a ser verificado.
	 * @param request
	 * @return
	 */
	public static boolean hasAuth(String serviceName, HttpServletRequest request){
		//Qualquer serviço nulo será considerado como "livre acesso"
		return hasOneAuth(serviceName, request);
	}

	
	/**
	 * @param autorizacao
	 * @param servicesToCheck - se <code>null</code>, ao inves de disparar uma excessao, retorna <code>true</code>
	 * @return boolean - se houver 1 ou mais ok, retorna verdadeiro.
	 */
	public static boolean hasOneAuth(ILogon autorizacao, String[] servicesToCheck) {
		//Se a autorizacao esta nula ou nao foi logada 
		if (autorizacao == null ||  !autorizacao.isLogged()){
			return false;
		}
		//Se o servico a ser consultado e nulo
		if (servicesToCheck == null){
			// Reached only for a logged-in user, so a null list grants access to any logged-in
			// user. An empty array returns false.
			return true;
		}
		for (String serviceName : servicesToCheck) {
			serviceName = serviceName.trim();
			if (autorizacao.hasAuth(serviceName)){
				return true;
			}
		}
		return false;
	}	

	/**
	 * @param autorizacao
	 * @param servicesToCheck - se <code>null</code>, ao inves de disparar uma excessao, retorna <code>true</code>
	 * @return boolean - somente retorna <code>true</code> se todos estiverem ok.
	 */
	public static boolean hasAllAuth(ILogon autorizacao, String[] servicesToCheck) {
		//Se a autorizacao esta nula ou nao foi logada 
		if (autorizacao == null ||  !autorizacao.isLogged()){
			return false;
		}
		//Se o servico a ser consultado e nulo
		if (servicesToCheck == null){
			return true;
		}
		for (String serviceName : servicesToCheck) {
			serviceName = serviceName.trim();
			if (!autorizacao.hasAuth(serviceName)){
				return false;
			}
		}
		// An empty array returns true, since no service failed. Each element must be non-null
		// because it is trimmed.
		return true;
	}	

	/**
	 * @param serviceNames - lista de servicos separados por virgula (,), a ser verificada
	 * @param request - 
	 * @return boolean - se houver 1 ou mais ok, retorna verdadeiro.
	 */
	public static boolean hasOneAuth(String serviceNames, HttpServletRequest request){
		//Qualquer servico nulo sera considerado como "livre acesso"
		if(serviceNames == null){
			// A null list means open access and returns true even when nobody is logged in. The
			// overloads that take an ILogon check the login first instead.
			return true;
		}		
		//Obtem o objeto de logon armazenado na sessao
		ILogon autorizacao = (ILogon) request.getSession().getAttribute("logon");
		//Se a autorizacao esta nula ou nao foi logada 
		if (autorizacao == null ||  !autorizacao.isLogged()){
			return false;
		}
		//Separa a lista de servicos a ser verificada
		String[] servicesToCheck = serviceNames.split(",");
		// se o servico a ser consultado e nulo (nao ha servico?) retorna true
		if (servicesToCheck == null){
			return true;
		}
		// Names come from splitting on commas and are trimmed, so "a, b" checks "a" and "b". An
		// empty segment such as the middle of "a,,b" is checked as an empty name.
		for (String serviceName : servicesToCheck) {
			//remove espaco do servico
			serviceName = serviceName.trim();
			//se autorizado, retorna true na primeira vez
			if (autorizacao.hasAuth(serviceName)){
				return true;
			}
		}
		//se todos foreach retornou false, entao nenhum servico esta autorizado, retorna false
		return false;
	}

	/**
	 * Retira os acentos agudos (´)
	 * tags: {@link StringUtils#retiraAcentos(String)}
	 * @param string
	 * @return
	 */
	public static String retiraAcentos(String string) {
		return StringUtils.retiraAcentos(string);
	}

	/**
	 * Retira todos os acentos, caracteres especiais, etc. Mantendo apenas letras e numeros
	 * tags: {@link StringUtils#retiraSimbolos(String)}
	 * @param string
	 * @return
	 */
	public static String retiraSimbolos(String string) {
		return StringUtils.retiraSimbolos(string);
	}

	/**
	 * Funcao para
	 * converter Integer para String
	 * tags: #Int2Str #Str2Int #Conversao
	 * @param integer
	 * @return
	 */
	public static String int2str(Integer integer) {
		if(integer == null){
			return null;
		}
		return integer + "";
	}

	/**
	 * Funcao para
	 * converter String para Integer (Int)
	 * tags: #Int2Str #Str2Int #Conversao
	 * @param str
	 * @return
	 */
	public static Integer str2int(String str) {
		if(str == null){
			return null;
		}
		// The string is not trimmed. Blank or non-numeric text throws NumberFormatException; only
		// null maps to null.
		return Integer.parseInt(str);
	}

	/**
	 * Funcao para
	 * converter String para Long
	 * tags: #Int2Str #Str2Int #Conversao
	 * @param str
	 * @return
	 */
	public static Long str2long(String str) {
		if(str == null){
			return null;
		}
		return Long.parseLong(str);
	}

	/**
	 * Funcao para
	 * converter String para Double
	 * tags: #Int2Str #Str2Int #Conversao
	 * @param str
	 * @return
	 */
	public static Double str2double(String str) {
		if(str == null){
			return null;
		}
		// A comma becomes the decimal point, so "2,5" gives 2.5. Only one separator works:
		// "1.234,5" becomes "1.234.5" and fails to parse.
		return Double.parseDouble(str.replaceAll(",", "\\."));
	}
	
	/**
	 * Funcao para obter um long grande randomico
	 * tags:#RANDOM #LONG #EL 
	 * @return
	 */
	public static Long randomLong(){
		// Range is 0 inclusive to 10^16 exclusive.
		return (long)(Math.random() * 10000000000000000d);
	}
	
	/**
	 * Replace na string str
	 * @param str
	 * @param find
	 * @param replaceText
	 * @return
	 */
	public static String replace(String str, Object find, Object replaceText) {
		if(str != null && find != null && replaceText != null){
			return str.replace(find + "", replaceText + "");
		}
		return str;
	}
	
	/**
	 * Inicia a medicao de tempo
	 * @see {@link LogTime}
	 */
	public static void tic(String tag){
		time.tic(tag);
	}
	
	/**
	 * Pega somente os primeiros caracteres de um texto, e coloca um '...' no final. padrao: 90
	 * @param texto
	 * @return
	 */
	public static String subtext(String texto) {
		return subtextSize(texto, SUBTEXT_SIZE);
	}
	
	public static Collection subcollection(Collection col, Integer size) {
		if(col == null || size == null){
			// When nothing needs trimming, the original collection is returned rather than a copy.
			return col;
		}
		if(size < 0){
			return col;
		}
		if(col.size() <= size){
			return col;
		}
		// The copy has the same runtime class as col, so a list stays a list and a set stays a
		// set. It receives the first size elements in iteration order.
		Collection subcol = (Collection) Bean.newInstance(col.getClass());
		if(size == 0){
			return subcol;
		}
		for (Object obj : col) {
			subcol.add(obj);
			if(subcol.size() >= size){
				return subcol;
			}
		}
		return subcol;
	}

	/**
	 * Pega somente os primeiros caracteres de um texto, e coloca um '...' no final.
	 * @param texto
	 * @param size
	 * @return
	 */
	public static String subtextSize(String texto, Integer size) {
		if(texto == null){
			return null;
		}
		// Newlines are removed before the length is measured; carriage returns are kept.
		texto = texto.replace("\n", "");
		if(size == null || size < 0){
			return texto;
		}
		if(texto.length() > size){
			// Keeps size - 3 characters and appends " ..." (4 characters), so the result is size +
			// 1 long. With size 90 and 100 characters this gives 87 + 4 = 91. When the text is
			// longer, size must be at least 3 for the substring end to be valid.
			return texto.substring(0, size - 3) + " ...";
		}
		return texto;
	}
	
	/**
	 * Mede o tempo entre o {@link #tic(String)} e essa funcao
	 */
	public static void toc(){
		time.toc();
	}
	
	/**
	 * Concatena objetos em parametros.
	 * Ex: concat("fu", "lano") => "fulano"
	 * @param obj1
	 * @param obj2
	 * @return
	 */
	public static String concat(Object obj1, Object obj2){
		return concatN(obj1, obj2);
	}
	
	/**
	 * ver: {@link #concat(Object, Object)}
	 * @param obj1
	 * @param obj2
	 * @param obj3
	 * @return
	 */
	public static String concat3(Object obj1, Object obj2, Object obj3){
		return concatN(obj1, obj2, obj3);
	}
	
	public static String concat4(Object obj1, Object obj2, Object obj3, Object obj4){
		return concatN(obj1, obj2, obj3, obj4);
	}

	public static String concat5(Object obj1, Object obj2, Object obj3, Object obj4, Object obj5){
		return concatN(obj1, obj2, obj3, obj4, obj5);
	}
	
	public static String concat6(Object obj1, Object obj2, Object obj3, Object obj4, Object obj5, Object obj6){
		return concatN(obj1, obj2, obj3, obj4, obj5, obj6);
	}
	
	/**
	 * ver: {@link #concat(Object, Object)}
	 * @param objs
	 * @return
	 */
	public static String concatN(Object... objs){
		if(objs == null){
			// A null array yields "null". Null elements are appended as the text "null", so
			// concat("a", null) gives "anull".
			return "null";
		}
		StringBuilder sb = new StringBuilder();
		for (Object obj : objs) {
			sb.append(obj + "");
		}
		return sb.toString();
	}
	
	public static Date now() {
		return DateUtil.createDate();
	}

	public static Long nowTime() {
		return now().getTime();
	}
	
	public static Date today() {
		return new Date();
	}
	
	/**
	 * Formata float para formato monetario com o simbolo de dinheiro do brasil (R$)<br>
	 * Ex: R$ 2,22<br>
	 * Parametro: 2.22<br>
	 * Retorno: R$ #,###.##<br>
	 * @param number
	 * @return
	 */
	public static String formatMoney(Double number){
		if(number == null){
			number = 0d;
		}
		// Uses pt-BR symbols with 2 to 5 decimals. For example, 1234.5 gives "R$ 1.234,50",
		// 2.123456 gives "R$ 2,12346", and null gives "R$ 0,00".
		return "R$ " + new DecimalFormat("#,##0.00###", new DecimalFormatSymbols(new Locale("pt", "BR"))).format(number);
	}
	
	/**
	 * Formata um numero de acordo com o formato especificado (ver {@link DecimalFormat})
	 * @param number
	 * @param format
	 * @return
	 */
	public static String formatDoubleFormat(Double number, String format){
		if(number == null){
			number = 0d;
		}
		// Uses the default locale's symbols, unlike the pt-BR formatters below.
		return new DecimalFormat(format).format(number);
	}

	public static String formatDouble(Double number){
		if(number == null){
			number = 0d;
		}
		DecimalFormatSymbols config = new DecimalFormatSymbols(new Locale("pt", "BR"));		
		// Always shows three decimals, so 1234.5 gives "1.234,500".
		return new DecimalFormat("#,##0.000", config).format(number);
	}
	
	public static String formatDouble2(Double number){
		if(number == null){
			number = 0d;
		}
		DecimalFormatSymbols config = new DecimalFormatSymbols(new Locale("pt", "BR"));		
		return new DecimalFormat("#,##0.00", config).format(number);
	}
	
	/**
	 * Formata a data de acordo com o formato especificado.
	 * Ex: formatDate(data, dd/MM/yyyy) 
	 * 
	 * ver: {@link SimpleDateFormat}
	 * @param date
	 * @param format
	 * @return
	 */
	public static String formatDate(Date date, String format) {
		if(date == null || format == null){
			// A missing date or pattern shows "-" rather than an empty string.
			return "-";
		}
		// A new formatter on each call, so nothing is shared between threads.
		return new SimpleDateFormat(format, new Locale("pt", "BR")).format(date);
	}

	/**
	 * Formata brasileiro: dd/MM/yyyy HH:mm:ss
	 * @param date
	 * @return
	 */
	public static String formatDateTimeBR(Date date) {
		return formatDate(date, "dd/MM/yyyy HH:mm:ss");
	}

	/**
	 * Parse a data no formato especificado.
	 * 
	 * ver: {@link DateUtil#parseDate(String, String)}
	 * @param date
	 * @param format
	 * @return
	 */
	public static Date parseDate(String date, String format) {
		return DateUtil.parseDate(date, format);
	}
	
	/**
	 * Formata CNPJ chamada direta na pagina JSF
	 * @param cnpj
	 * @return
	 */
	public static String formatCNPJ(String cnpj){
	    MaskFormatter mascara;
	    String valor = "";
		try {
			mascara = new MaskFormatter();
			mascara.setMask("##.###.###/####-##");
			mascara.setValueContainsLiteralCharacters(false);
			// Without literal characters the input is the 14 bare digits, so "11222333000144"
			// gives "11.222.333/0001-44". On a ParseException the result is an empty string.
			valor = mascara.valueToString(cnpj);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	    return valor;
	}

	/**
	 * Formata Data Brasileira
	 * @param date
	 * @return
	 */
	public static String formatDateBR(Date date) {
		return formatDate(date, "dd/MM/yyyy");
	}
	
	public static Object getProperty(Object object, String propertyName) {
		return Bean.getProperty(object, propertyName);
	}
	
	public static Object getProperties(Object object) {
		try {
			return Bean.getPropertiesMap(object);
		} catch (Exception e) {
			// Checked reflection failures are rethrown unchecked so EL callers need no handling.
			throw new SystemException(e);
		}
		
	}
	
	
	public static Object call(Object obj, String method, Object param1) {
		return Bean.call(obj, method, new Object[]{param1});
	}

	public static Object call0(Object obj, String method) {
		return Bean.call(obj, method, new Object[]{});
	}
	
	public static Object call2(Object obj, String method, Object param1, Object param2) {
		return Bean.call(obj, method, new Object[]{param1, param2});
	}

	public static Object call3(Object obj, String method, Object param1, Object param2, Object param3) {
		return Bean.call(obj, method, new Object[]{param1, param2, param3});
	}
	
	
	public static Integer size(Collection col){
		if(col == null){
			// A null collection counts as empty.
			return 0;
		}
		return col.size();
	}
	
	public static Object first(Collection col){
		if(col == null || col.isEmpty()){
			return null;
		}
		return col.iterator().next();
	}
	
	public static String upper(String str){
		// str must be non-null.
		return str.toUpperCase();	
	}
	
	/**
	 * @see {@link StringUtils#firstUpper(String)}
	 * @param str
	 * @return
	 */
	public static String firstUpper(String str){
		// Blank strings are returned unchanged without calling StringUtils.
		if(str == null || str.trim().equals("")){
			return str;
		}
		return StringUtils.firstUpper(str);	
	}

	public static String fillLeft(String str, Integer tamanho){		
		return StringUtils.fillLeft(str, tamanho);	
	}
	
	/**
	 * @see {@link StringUtils#firstLower(String)}
	 * @param str
	 * @return
	 */
	public static String firstLower(String str){
		if(str == null || str.trim().equals("")){
			return str;
		}
		return StringUtils.firstLower(str);	
	}
	
	/**
	 * @see {@link StringUtils#firstPart(String)}
	 * @param str
	 * @return
	 */
	public static String firstPart(String str){
		return StringUtils.firstPart(str);	
	}
	
	/**
	 * @see {@link StringUtils#firstLetter(String)}
	 * @param str
	 * @return
	 */
	public static String firstLetter(String str){
		return StringUtils.firstLetter(str);	
	}
	
	/**
	 * @see {@link StringUtils#firstAndLastPart(String)}
	 * @param str
	 * @return
	 */
	public static String firstAndLastPart(String str){
		return StringUtils.firstAndLastPart(str);	
	}
	
	/**
	 * @see {@link StringUtils#lastPart(String)}
	 * @param str
	 * @return
	 */
	public static String lastPart(String str){
		return StringUtils.lastPart(str);	
	}

	public static String lower(String str){
		// str must be non-null.
		return str.toLowerCase();	
	}
	
	/**
	 * Retorna tempo atrás...
	 * @see DateUtil#tempoAtras
	 * @param dataAtualizacao
	 * @param hoje
	 * @return
	 */
	public static String tempoAtras(Date dataAtualizacao, Date hoje) {
		return DateUtil.tempoAtras(dataAtualizacao, hoje);
	}
	
	public static Double divisao(Number n1, Number n2){
		// Floating-point division: a zero divisor gives Infinity or NaN instead of throwing. Both
		// arguments must be non-null.
		return n1.doubleValue()/n2.doubleValue();
	}
	
	public static String toBase64(Object object) throws IOException{
		// Anything other than a byte array, including null, returns null.
		if(!(object instanceof byte[])){
			return null;
		}
		byte[] byteArray = (byte[])object;
		return FileUtil.convertByteArrayToBase64(byteArray);
	}
	
	public static Map<String, Integer> pageinfo(List lista){
		// Returns null for any list that is not a PagedList.
		if(lista instanceof PagedList){
			return ((PagedList)lista).getPageInfo();
		}
		return null;
	}
	
	public static String limpaHTML(String html){
		return StringUtils.limpaHTML(html);
	}
}
