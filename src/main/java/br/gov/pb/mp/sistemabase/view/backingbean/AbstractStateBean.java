/*
 * Holds a screen's current mode as one of the Estado strings, starting at PESQUISAR, and answers
 * boolean checks about it for the view.
 */
package br.gov.pb.mp.sistemabase.view.backingbean;

public class AbstractStateBean extends AbstractBackingBean {

    private static final long serialVersionUID = -5401131643538428868L;

    private String estado = Estado.PESQUISAR;

    public boolean isEstadoPesquisar() {
        return estado.equals(Estado.PESQUISAR);
    }

    public String getState() {
        return estado;
    }

    public boolean isEstadoIncluir() {
        return estado.equals(Estado.INCLUIR);
    }

    public boolean isEstadoDetalhar() {
        return estado.equals(Estado.DETALHAR);
    }

    public boolean isEstadoEditar() {
        return estado.equals(Estado.EDITAR);
    }

    /**
     * True for either EDITAR or INCLUIR; false in every other mode.
     */
    public boolean isEstadoSalvar() {
        return isEstadoEditar() || isEstadoIncluir();
    }

    public boolean isEstadoExcluir() {
        return estado.equals(Estado.EXCLUIR);
    }

    /**
     * Accepts any string, but every check calls equals on the stored value, so it must not be
     * null.
     */
    public void setState(String estado) {
        this.estado = estado;
    }

    public boolean isState(String state) {
        return estado.equals(state);
    }
}
