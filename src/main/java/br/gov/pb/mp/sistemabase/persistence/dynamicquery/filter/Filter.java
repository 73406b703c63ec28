package br.gov.pb.mp.sistemabase.persistence.dynamicquery.filter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * <p>
 * Classe generica que implementa regras de filtragem para construcao de HQL.
 * Sera construida uma sentenca HQL analisando os campos que estao configurados
 * na coleção de filtros. Caso necessite alterar a query, deve-se herdar essa
 * classe.
 * </p>
 * 
 * <p>
 * Mast:
 * <li>Deve passar a classe que sera utilizada na geracao da sentença
 * <li>Deve conter apenas os atributos (que serao utilizados na sentença) da
 * classe indicada
 * <li>Os nomes dos atributos deve conter o nome real da propriedade exata e se
 * os nome for um atributo de um atributo nome tambem dever ser informado, por
 * exemplo:
 * <li>Para o atributo id da classe Usuario informe o atributo com o nome id
 * <li>Para o atributo nome do atributo pessoa da classe usuario informe o nome
 * pessoa.nome
 * </p>
 * 
 * <p>
 * Implementacao pode ser estendida para geracao de outros tipos de query
 * </p>
 * 
 */
public abstract class Filter {

    /**
     * Operator and condition codes stored in FilterAttribute; the subclass that builds the query
     * reads them. AND and OR are used as the condition between attributes, the others as
     * operators.
     */
    public static final int EQ = 0; // =
    public static final int LT = 1; // <
    public static final int GT = 2; // >
    public static final int LIKE = 3; // LIKE
    public static final int AND = 4; // and
    public static final int OR = 5; // or
    public static final int GE = 6; // >=
    public static final int LE = 7; // <=
    public static final int NE = 8; // <>
    public static final int IN = 9; // in
    public static final int NOTIN = 10; // not in

    // Classe a qual pertence o filtro
    protected Class classe;

    // Grupo de atributos para efetuar o filtro
    protected Collection attributes = new ArrayList();

    // Variavel utilizada para ordenacao de atributos
    protected String orderExpression;

    /**
     * Not read or written by any method of this class.
     */
    protected String grupo;

    /**
     * Construtor que inicializa o filtro com uma classe
     */
    protected Filter(Class clazz) {
        // Every name-based method below reads this class, so a null class makes getClassFullName
        // and getClassShortName throw NullPointerException.
        this.classe = clazz;
    }

    /**
     * Adiciona o atributo ao filtro
     * 
     * @param attributeName - Nome do atributo no filtro
     * @param operator - Operador a ser utilizado entre o atributo e o valor
     * @param value - Valor do atributo
     * @param condition - Condicao para o filtro
     * @param caseSensitive - Define se o valor do atributo sera case sensitive
     */
    public void addAttribute(final String attributeName, int operator, final Object value, int condition,
            final boolean caseSensitive) {
        // Null, the empty string and an empty collection are dropped without notice, so the filter
        // simply does not restrict on that attribute.
        if (value == null || "".equals(value) || value instanceof Collection && ((Collection) value).size() == 0) {
            return;
        } else {
            FilterAttribute attribute = new FilterAttribute();
            attribute.setName(attributeName);
            attribute.setCondition(condition);
            attribute.setOperator(operator);
            attribute.setCaseSensitive(caseSensitive);

            Object valueMontado = value;
            if (operator == LIKE) {
                // LIKE matches anywhere in the text: "ana" is stored as "%ana%", and the value
                // becomes a String even if it was not one.
                valueMontado = "%" + value + "%";
            }
            attribute.setValue(valueMontado);
            attributes.add(attribute);
        }
    }

    /**
     * Adiciona o atributo ao filtro
     * 
     * @param attribute - Atributo a ser adicionado no filtro
     */
    public void addAttribute(FilterAttribute attribute) {
        // Added as given, with no empty-value check and no LIKE wrapping.
        attributes.add(attribute);
    }

    /**
     * Adiciona atributos para ordenacao
     * 
     * @param expression
     */
    public void addOrder(String expression) {
        // Replaces any earlier expression; only the last call counts.
        this.orderExpression = expression;
    }

    /**
     * Adiciona o atributo ao filtro
     * 
     * @param attributeName
     * @param operator
     * @param value
     */
    public void addAttribute(final String attributeName, int operator, final Object value) {
        // Defaults: joined with AND and case sensitive.
        addAttribute(attributeName, operator, value, Filter.AND, true);
    }

    /**
     * Adiciona o atributo ao filtro
     * 
     * @param attributeName - Nome do atributo no filtro
     * @param operator - Operador a ser utilizado entre o atributo e o valor
     * @param value - Valor do atributo
     * @param caseSensitive - Define se o valor do atributo sera case sensitive
     */
    public void addAttribute(final String attributeName, int operator, final Object value, final boolean caseSensitive) {
        addAttribute(attributeName, operator, value, Filter.AND, caseSensitive);
    }

    /**
     * Adiciona atributo ao filtro, igual a algum valor passado
     * 
     * @param attributeName
     * @param value
     */
    public void addAttribute(final String attributeName, final Object value) {
        // Defaults: EQ, joined with AND and case sensitive.
        addAttribute(attributeName, EQ, value, Filter.AND, true);
    }

    /**
     * Sobre carga
     * 
     * @param id - long que indica o valor do id
     */
    public void addIDAttribute(long id) {
        // Boxes the id and falls through to the named overload, so the same positive-id check
        // applies.
        Long objectId = new Long(id);
        addIDAttribute("id", objectId);
    }

    /**
     * Sobre carga
     * 
     * @param attributeName - String com o nome do atributo
     * @param id - long que indica o valor do id
     */
    public void addIDAttribute(final String attributeName, long id) {
        Long objectId = new Long(id);
        addIDAttribute(attributeName, objectId);
    }

    /**
     * Adiciona um atributo id no filtro, com um valor especificado
     * 
     * @param attributeName - String que indica o nome do atributo id
     * @param id - Object que indica o valor do id
     */
    public void addIDAttribute(final String attributeName, Object id) {
        // Verifica se o valor passado do id e valido
        if (isValidID(id)) {
            // The converted value is stored, so the id "12" is added as the Long 12, not as the
            // String.
            addAttribute(attributeName, EQ, convertIdToRealType(id), Filter.AND, true);
        }
    }

    /**
     * Adiciona um atributo id no filtro
     * 
     * @param id - Object que indica o valor do id
     */
    public void addIDAttribute(Long id) {
        // Verifica se o valor passado do id e valido
        if (isValidID(id)) {
            // The Long is stored as given; there is nothing to convert.
            addAttribute("id", EQ, id, Filter.AND, true);
        }
    }

    /**
     * Indica se o ID e valido
     * 
     * @param id - ID que deve ser validado
     * @return <b>true</b> caso seja um id numerico maior que zero
     */
    private boolean isValidID(Object id) {
        boolean valid = false;
        // Only numbers above zero are valid. For example "12" and 12L pass, while "0", "-3" and
        // "abc" do not. Non-numeric text stays a String after conversion, so it fails the Number
        // check.
        if (id != null && !id.equals("")) {
            id = convertIdToRealType(id);
            if (id instanceof Number) {
                valid = ((Number) id).longValue() > 0;
            }
        }
        return valid;
    }

    /**
     * Converte o id para Long caso seja String
     * 
     * @param objectId - Valor do id
     * @return Id do objeto
     */
    public Object convertIdToRealType(Object objectId) {
        try {
            if (objectId instanceof String) {
                // Only a String is converted. Text that is not a whole number, for example "1.5",
                // is returned unchanged.
                objectId = Long.valueOf((String) objectId);
            }
        } catch (NumberFormatException e) {
            // Caso nao consiga converter o valor para Long, mantem o valor
        }
        return objectId;
    }

    /**
     * Retorna o nome completo da classe
     */
    protected String getClassFullName() {
        return classe.getName();
    }

    /**
     * Retorna o nome da classe sem o pacote
     */
    protected String getClassShortName() {
        // "a.b.Usuario" gives "Usuario". With no dot, lastIndexOf gives -1 and the whole name is
        // kept.
        return classe.getName().substring(classe.getName().lastIndexOf(".") + 1);
    }

    /**
     * @return O array de valores dos atributos na mesma ordem que foram
     *         adicionados
     */
    public Object[] getAttributeValues() {
        // The values come out in insertion order, because attributes is an ArrayList. Every
        // element must be a FilterAttribute, or the cast below throws ClassCastException.
        Object[] values = new Object[this.attributes.size()];
        int i = 0;
        Iterator iter = this.attributes.iterator();
        while (iter.hasNext()) {
            FilterAttribute attribute = (FilterAttribute) iter.next();
            values[i++] = attribute.getValue();
        }
        return values;
    }

    /**
     * Obtem os atributos do filtro
     * 
     * @return Colecao de atributos do filtro
     */
    public Collection getAttributes() {
        // Returns the live collection, so changes made by the caller change this filter.
        return attributes;
    }

    /**
     * Gera o template base da query
     */
    protected abstract String generateQueryTemplate();
}
