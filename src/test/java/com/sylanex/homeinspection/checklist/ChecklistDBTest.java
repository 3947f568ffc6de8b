/*
 * Robolectric tests of the three checklist stores: templates in ChecklistDB1, sections in
 * ChecklistDB2 keyed by template id, and items in ChecklistDB3 keyed by template and section ids.
 * The first test builds a template, a section under the template's generated id and an item under
 * both ids. It then updates each level and deletes them starting from the item. The second test
 * shows how getDefaultGroup picks library templates by the JRSPIM owner, the language value and
 * the hide value, while getVehicleGroup returns only the signed-in user's own templates. The last
 * test checks what each store returns for an unknown template id.
 */
package com.sylanex.homeinspection.checklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sylanex.homeinspection.checklist.inspection_form.Home_Checklist1;
import com.sylanex.homeinspection.checklist.inspection_form.Home_Checklist2;
import com.sylanex.homeinspection.checklist.inspection_form.Home_Checklist3;
import com.sylanex.homeinspection.util.SharedValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChecklistDBTest {

    private Context context;
    private SharedValue shared;

    /**
     * The userEmail set before each test is the owner that the queries for own templates go by.
     */
    @Before
    public void signIn() {
        context = RuntimeEnvironment.getApplication();
        shared = new SharedValue(context);
        shared.setValue("userEmail", "ann@home.example");
    }

    /**
     * Builds a template with the given owner and sort order. The description is derived from the
     * name, so Condo gives Condo checks.
     */
    private static Home_Checklist1 template(String owner, String name, String sortOrder) {
        Home_Checklist1 t = new Home_Checklist1();
        t.setMaster_email(owner);
        t.setTemplate_name(name);
        t.setDescription(name + " checks");
        t.setSort_order(sortOrder);
        return t;
    }

    @Test
    public void ownTemplateHoldsSectionsAndItems() {
        new ChecklistDB1(context).insert(template("ann@home.example", "Condo", "1"));
        List<Home_Checklist1> own = new ChecklistDB1(context).getVehicleGroup();
        assertEquals(1, own.size());
        Home_Checklist1 condo = own.get(0);
        // The template id is generated on insert, so it is read back from the listed row rather
        // than set here.
        String templateId = condo.getmId();

        Home_Checklist2 section = new Home_Checklist2();
        section.setSection_name("Kitchen");
        section.setTemplate_id(templateId);
        section.setSort_order("1");
        new ChecklistDB2(context).insert(section);
        List<Home_Checklist2> sections = new ChecklistDB2(context).getSection(templateId);
        assertEquals(1, sections.size());
        // The section was saved without an owner, yet it comes back owned by the signed-in user,
        // because the insert fills the owner in.
        assertEquals("ann@home.example", sections.get(0).getMaster_email());
        String sectionId = sections.get(0).getmId();

        Home_Checklist3 item = new Home_Checklist3();
        item.setItem_name("Sink");
        item.setTemplate_id(templateId);
        item.setSection_id(sectionId);
        item.setMaster_email("ann@home.example");
        item.setData_type("1");
        item.setSort_order("1");
        // ChecklistDB3.insert returns the stored item with a generated id and the language EN,
        // neither of which the test set.
        Home_Checklist3 stored = new ChecklistDB3(context).insert(item);
        assertNotNull(stored.getmId());
        assertEquals("EN", stored.getLanguage());

        stored.setItem_name("Sink and tap");
        new ChecklistDB3(context).update(stored);
        List<Home_Checklist3> items = new ChecklistDB3(context).getChecklist(templateId, sectionId);
        assertEquals(1, items.size());
        assertEquals("Sink and tap", items.get(0).getItem_name());

        Home_Checklist2 kitchen = sections.get(0);
        kitchen.setSection_name("Kitchen area");
        new ChecklistDB2(context).update(kitchen);
        assertEquals("Kitchen area", new ChecklistDB2(context).getSection(templateId).get(0).getSection_name());

        condo.setTemplate_name("Condo 2");
        new ChecklistDB1(context).update(condo);
        assertEquals("Condo 2", new ChecklistDB1(context).getTemplateModel(templateId).getTemplate_name());

        // The deletes run item, then section, then template, each by id, and afterwards all three
        // queries return empty lists.
        new ChecklistDB3(context).delete(stored.getmId());
        new ChecklistDB2(context).delete(sectionId);
        new ChecklistDB1(context).delete(templateId);
        assertTrue(new ChecklistDB3(context).getChecklist(templateId, sectionId).isEmpty());
        assertTrue(new ChecklistDB2(context).getSection(templateId).isEmpty());
        assertTrue(new ChecklistDB1(context).getVehicleGroup().isEmpty());
    }

    @Test
    public void libraryTemplatesFollowLanguageAndHiddenNames() {
        // Library rows as a pull leaves them: owner "JRSPIM", stamped with the language in use.
        shared.setValue("language", "fr");
        // Maison is inserted while language is fr and the other rows under en, so each row carries
        // the language in effect when it was inserted.
        new ChecklistDB1(context).insert(template("JRSPIM", "Maison", "1"));
        shared.setValue("language", "en");
        new ChecklistDB1(context).insert(template("JRSPIM", "House", "2"));
        new ChecklistDB1(context).insert(template("JRSPIM", "Pool", "3"));
        new ChecklistDB1(context).insert(template("ann@home.example", "Condo", "1"));

        // With language en, only House and Pool come back: Maison (fr) and ann's Condo are left
        // out, and getVehicleGroup sees only Condo.
        List<Home_Checklist1> library = new ChecklistDB1(context).getDefaultGroup();
        assertEquals(2, library.size());
        for (Home_Checklist1 t : library) {
            assertEquals("JRSPIM", t.getMaster_email());
        }
        assertEquals(1, new ChecklistDB1(context).getVehicleGroup().size());

        // Storing Pool in hide removes that template by its name, which leaves House.
        shared.setValue("hide", "Pool");
        library = new ChecklistDB1(context).getDefaultGroup();
        assertEquals(1, library.size());
        assertEquals("House", library.get(0).getTemplate_name());

        // Switching to fr shows only Maison. hide still holds Pool, but Pool is an en row and
        // would be left out anyway.
        shared.setValue("language", "fr");
        library = new ChecklistDB1(context).getDefaultGroup();
        assertEquals(1, library.size());
        assertEquals("Maison", library.get(0).getTemplate_name());
    }

    @Test
    public void unknownTemplateGivesABlankModelAndNoSections() {
        // An unknown id gives an empty model rather than null, an empty name string and no
        // sections.
        Home_Checklist1 none = new ChecklistDB1(context).getTemplateModel("no-such-id");
        assertNotNull(none);
        assertNull(none.getmId());
        assertEquals("", new ChecklistDB1(context).getDefaultGroupName("no-such-id"));
        assertTrue(new ChecklistDB2(context).getSection("no-such-id").isEmpty());
    }
}
