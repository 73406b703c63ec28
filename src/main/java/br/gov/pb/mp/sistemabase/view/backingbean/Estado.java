package br.gov.pb.mp.sistemabase.view.backingbean;

/**
 * Lista de estados possíveis em um backing bean.
 */
public class Estado {

    /**
     * Plain strings compared with equals, so each value must stay distinct.
     */
    public static final String PESQUISAR = "PESQUISAR";

    public static final String EDITAR = "EDITAR";

    public static final String INCLUIR = "INCLUIR";

    public static final String EXCLUIR = "EXCLUIR";

    public static final String DETALHAR = "DETALHAR";
}
