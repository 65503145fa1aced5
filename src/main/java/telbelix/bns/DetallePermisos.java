package telbelix.bns;

import telbelix.ent.Permisos;

/**
 * Fila de la tabla de permisos de un grupo: una opción del menú
 * (descripción "Tarea.Opción"), su permiso y si está seleccionada.
 */
public class DetallePermisos {

    private String descripcion;
    private Permisos permiso;
    private boolean selected;

    public DetallePermisos() {
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public Permisos getPermiso() {
        return permiso;
    }

    public void setPermiso(Permisos permiso) {
        this.permiso = permiso;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
