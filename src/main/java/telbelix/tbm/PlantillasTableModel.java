/*
 * Lists the templates (Plantillas) and lets the user edit them; new templates are stamped with the
 * session's taxpayer before the base class saves them. After each cell edit, a template that has
 * an assignment reloads the detail form's column-2 combo box with that assignment's details. The
 * "IMPORTAR" event lets the user pick another taxpayer and copies that taxpayer's templates, and
 * the lines whose accounts match by code, to the session's taxpayer, storing them at once. setForm
 * must be called before editing or importing, because both use the form.
 */
package telbelix.tbm;

import static nescer.table.enu.DataState.*;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Query;

import nescer.table.frm.ListDetailForm;
import nescer.table.frm.SearchForm;
import nescer.table.mod.DynamicComboModel;
import nescer.table.mod.DynamicTableModel;

import telbelix.Sesion;
import telbelix.com.DBM;
import telbelix.ent.Asignaciones;
import telbelix.ent.Contribuyentes;
import telbelix.ent.Cuentas;
import telbelix.ent.DetallePlantilla;
import telbelix.ent.Plantillas;

public class PlantillasTableModel extends DynamicTableModel {

    /**
     * Set by setForm and null until then; setValueAt and the import both use it.
     */
    private ListDetailForm listForm;

    public PlantillasTableModel() {
        super(Plantillas.class, DBM.getDataBaseManager());
    }

    @Override
    public void Save() {
        for (int i = 0; i < dataList.size(); i++) {
            Plantillas plantilla = ((Plantillas) dataList.get(i).getObject());
            if (dataList.get(i).getState() == NEW) {
                plantilla.setIdcontribuyente(Sesion.getInstance().getContribuyente());
            }
        }
        super.Save();
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        // The base class applies the edit first, so an assignment chosen in this same edit is
        // already on the entity when the combo is rebuilt.
        super.setValueAt(value, row, column);
        Plantillas plantilla = ((Plantillas) dataList.get(row).getObject());
        if (plantilla.getIdasignacion() != null) {
            Asignaciones asignacion = plantilla.getIdasignacion();
            Query qc = DBM.getEntityManager().createQuery("Select d From DetalleAsignacion d Where d.idasignacion = :idasignacion");
            qc.setParameter("idasignacion", asignacion);
            listForm.setComboBox(2, new DynamicComboModel(qc), "iddetalleasignacion");

        }

    }

    public void Evento(String key) {
        // The key is compared case-insensitively; keys other than "IMPORTAR" do nothing.
        switch (key.toUpperCase()) {
            case "IMPORTAR":
                // Import runs only while the table has at most one row.
                if (dataList.size() <= 1) {
                    SearchFondosTableModel modelo = new SearchFondosTableModel();
                    SearchForm busqueda = new SearchForm(modelo);
                    busqueda.Busqueda();
                    busqueda.setLocation(14, 254);
                    busqueda.setSize(410, 200);
                    busqueda.setVisible(true);
                    Contribuyentes contribuyente = (Contribuyentes) busqueda.getSelectObject();
                    // When the search returns no taxpayer, nothing is copied or refreshed.
                    if (contribuyente != null) {
                        cargarPlantillas(contribuyente);
                        listForm.cargarDatos();
                        fireTableDataChanged();
                        fireTableCellUpdated(0, 0);
                    }
                }
                break;
        }
    }

    public void setForm(ListDetailForm form) {
        this.listForm = form;
    }

    private void cargarPlantillas(Contribuyentes contribuyente) {
        // Copies each of the chosen taxpayer's templates with its description and assignment,
        // owned by the session's taxpayer and stored at once, before its lines are copied and
        // pointed at the new template.
        Query qr = DBM.getEntityManager().createQuery("Select p From Plantillas p Where p.idcontribuyente = :contribuyente");
        qr.setParameter("contribuyente", contribuyente);
        List<Plantillas> plantillasList = qr.getResultList();
        for (Plantillas plantilla : plantillasList) {
            Plantillas plantillaTemp = new Plantillas();
            plantillaTemp.setDescripcion(plantilla.getDescripcion());
            plantillaTemp.setIdasignacion(plantilla.getIdasignacion());
            plantillaTemp.setIdcontribuyente(Sesion.getInstance().getContribuyente());
            if (plantillaTemp.getIdplantilla() == null) {
                DBM.getJpaController(Plantillas.class).create(plantillaTemp);
            }
            plantillaTemp.setDetallePlantillaList(buscarCuenta(plantilla.getDetallePlantillaList(), Sesion.getInstance().getContribuyente(), plantillaTemp));
        }
    }

    /**
     * For each source line, looks up the target taxpayer's account with the same code and uses the
     * first result; a line whose code has no match there is dropped. Matched lines keep formula,
     * assignment detail, order and type, are stored at once and are returned in source order.
     */
    private List<DetallePlantilla> buscarCuenta(List<DetallePlantilla> detalleList, Contribuyentes contribuyente, Plantillas plantilla) {
        List<DetallePlantilla> list = new ArrayList<DetallePlantilla>();
        for (DetallePlantilla detalle : detalleList) {
            Query qr = DBM.getEntityManager().createQuery("Select c From Cuentas c Where c.idcontribuyente = :contribuyente AND c.codigo =:codigo");
            qr.setParameter("contribuyente", contribuyente);
            qr.setParameter("codigo", detalle.getIdcuenta().getCodigo());
            List resultados = qr.getResultList();
            Cuentas cuenta = resultados.isEmpty() ? null : (Cuentas) resultados.get(0);
            if (cuenta != null) {
                DetallePlantilla detalleTemp = new DetallePlantilla();
                detalleTemp.setFormula(detalle.getFormula());
                detalleTemp.setIdcuenta(cuenta);
                detalleTemp.setIddetalleasignacion(detalle.getIddetalleasignacion());
                detalleTemp.setOrden(detalle.getOrden());
                detalleTemp.setTipo(detalle.getTipo());
                detalleTemp.setIdplantilla(plantilla);
                if (detalleTemp.getIddetalleplantilla() == null) {
                    DBM.getJpaController(DetallePlantilla.class).create(detalleTemp);
                }
                list.add(detalleTemp);
            }
        }
        return list;
    }
}
