/*
 * Loads a SQL script into the database, then runs one command and prints what it returns. The
 * commands cover template task and scheme queries through TemplateTaskService, scheme imports and
 * template downloads through a form view driven by the SplitSchemeImport plug-in, and cell
 * colouring with CellMarkerForAdjustDataColorController. args[0] is always the script and args[1]
 * the command; the remaining arguments depend on the command. readLayout and coloredCells are
 * public so that tests can build a spread manager from JSON and read back the cells it colours.
 */
package kd.epm.eb.example;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.FileReader;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormView;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Button;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.business.template.TemplateTaskService;
import kd.epm.eb.business.template.entity.TemplateTaskDto;
import kd.epm.eb.common.utils.RangeModel;
import kd.epm.eb.formplugin.decomposescheme.SplitSchemeImport;
import kd.epm.eb.spread.command.stylecontroller.FixSpreadStyleControlContext;
import kd.epm.eb.spread.command.stylecontroller.SpreadStyleControlContext;
import kd.epm.eb.spread.command.stylecontroller.styleset.CellMarkerForAdjustDataColorController;
import kd.epm.eb.spread.template.afix.multimanager.MultiAreaManager;
import kd.epm.eb.spread.template.dimension.PageViewDimMember;
import kd.epm.eb.spread.template.spreadmanager.CellDimMember;
import kd.epm.eb.spread.template.spreadmanager.EbSpreadManager;
import kd.epm.eb.spread.template.spreadmanager.sheet.ISheet;

/**
 * Does the host's part: loads a SQL data file into the database, then runs one job and prints what came back.
 * Usage: ExampleHost DATA.sql COMMAND ARGS..., the commands as in the README.
 */
public class ExampleHost {

    public static void main(String[] args) throws Exception {
        // The script is loaded before the command is checked, so an unknown command still loads
        // the data before it throws.
        try (FileReader reader = new FileReader(args[0])) {
            DB.loadScript(reader);
        }
        TemplateTaskService service = TemplateTaskService.getInstance();
        switch (args[1]) {
            case "tasklists":
                // A TreeSet sorts the ids and drops duplicates, so the printed line is the same
                // from run to run.
                System.out.println(new TreeSet<>(service.listTaskIds(Long.parseLong(args[2]))));
                break;
            case "schemes":
                System.out.println(new TreeSet<>(service.listRptSchemaIds(Long.parseLong(args[2]))));
                break;
            case "scope":
                List<Long> ids = new ArrayList<>();
                // For scope, args[2] is a long, args[3] a boolean, and every argument from args[4]
                // on is a template id; with DATA.sql scope 1 true 5 6 the ids are 5 and 6.
                Arrays.stream(args, 4, args.length).forEach(id -> ids.add(Long.valueOf(id)));
                for (TemplateTaskDto dto : service.getTemplateOrTaskScope(loadTemplates(ids), Long.parseLong(args[2]), Boolean.parseBoolean(args[3]))) {
                    System.out.println(dto.getId() + " " + dto.getName() + " " + sorted(dto.getMemberScope()));
                }
                break;
            case "templatescope":
                // Only the first loaded template is used; an id that loads nothing leaves the list
                // empty, and get(0) throws.
                DynamicObject template = loadTemplates(List.of(Long.valueOf(args[2]))).get(0);
                System.out.println("scope: " + sorted(service.getTemplateScope(template)));
                System.out.println("scope without variables: " + sorted(service.getTemplateScopeNoVar(template)));
                break;
            case "import":
                // The user is set on the shared request context before the form is opened, so it
                // holds for the whole import.
                RequestContext.get().setUserId(args[2]);
                // Files run from args[3] up to --remove, and the names after it are removed.
                // Example: DATA.sql import u1 a.xlsx b.xlsx --remove b.xlsx uploads both files and
                // then removes b.xlsx. Without --remove, split is -1 and every argument from
                // args[3] on is a file.
                int split = Arrays.asList(args).indexOf("--remove");
                List<String> files = Arrays.asList(args).subList(3, split < 0 ? args.length : split);
                List<String> removed = split < 0 ? List.of() : Arrays.asList(args).subList(split + 1, args.length);
                FormView view = importScheme(files, removed);
                System.out.println("shown: " + view.getMessages() + "\nreturned: " + view.getReturnData() + "\nclosed: " + view.isClosed());
                // After the import, every eb_decomposescheme row is printed with these fields,
                // read with an empty filter array.
                QueryServiceHelper.query("eb_decomposescheme", "id,number,name,model,bizctrlrange,enable,releaseorg,rowsdata", new QFilter[0])
                        .forEach(scheme -> System.out.println(scheme.getValues()));
                break;
            case "download":
                FormView form = openImportForm();
                ((Button) form.getControl("btndwntemp")).click();
                // The url comes from the form's "download" action, which the click must have set;
                // download resolves it to the cached bytes, and they are written to args[2].
                Files.write(Path.of(args[2]), download((String) form.getActions().get("download")).readAllBytes());
                System.out.println("downloaded " + form.getActions().get("download") + " to " + args[2]);
                break;
            case "mark":
                mark(Files.readString(Path.of(args[2])));
                break;
            default:
                // Any other command throws only after the script has been loaded.
                throw new IllegalArgumentException("unknown command " + args[1]);
        }
    }

    private static List<DynamicObject> loadTemplates(List<Long> ids) {
        // Template rows are read through the cache by id. The values of the returned map are
        // copied into a list, so their order follows that map, not the order of the ids.
        return new ArrayList<>(BusinessDataServiceHelper.loadFromCache("eb_reporttemplate", new QFilter("id", "in", ids).toArray()).values());
    }

    private static Map<String, TreeSet<String>> sorted(Map<String, ? extends java.util.Set<String>> scope) {
        // TreeMap and TreeSet sort dimensions and members, so the printed scope is stable between
        // runs.
        Map<String, TreeSet<String>> sorted = new TreeMap<>();
        scope.forEach((dim, members) -> sorted.put(dim, new TreeSet<>(members)));
        return sorted;
    }

    /** Makes the import form's view with its controls, hands it to a new plug-in and registers its listeners. */
    public static FormView openImportForm() {
        // getControl in this class looks up btnok, btndwntemp and attachmentpanelap by these keys,
        // so they must match.
        FormView view = new FormView(new Button("btnok"), new Button("btndownload"), new Button("btndwntemp"),
                new AttachmentPanel("attachmentpanelap"));
        SplitSchemeImport plugin = new SplitSchemeImport();
        plugin.setView(view);
        // setView runs first, so the plug-in already has its view when its listeners are
        // registered.
        plugin.registerListener(new EventObject(view));
        return view;
    }

    /** Uploads the files, removes those named for removal, clicks btnok; an error is shown as the form's message. */
    public static FormView importScheme(List<String> files, List<String> removed) throws Exception {
        FormView view = openImportForm();
        AttachmentPanel panel = (AttachmentPanel) view.getControl("attachmentpanelap");
        Map<String, Object> urls = new HashMap<>();
        for (String file : files) {
            // Each file is stored in the temp file cache under its bare file name and uploaded as
            // a map that holds only its url. urls keeps that map under the path as given, so a
            // file to remove must be named exactly as it was listed.
            String url = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(Path.of(file).getFileName().toString(), Files.readAllBytes(Path.of(file)));
            urls.put(file, Map.of("url", url));
            panel.upload(new Object[]{urls.get(file)});
        }
        removed.forEach(file -> panel.remove(new Object[]{urls.get(file)}));
        // A KDBizException from the click becomes a shown message, so the caller prints it with
        // the view's other messages; other exceptions propagate.
        try {
            ((Button) view.getControl("btnok")).click();
        } catch (KDBizException e) {
            view.showMessage(e.getMessage(), "", null);
        }
        return view;
    }

    /** The file that a download url reaches in the temp file cache. */
    public static InputStream download(String url) throws Exception {
        Map<String, String> query = new HashMap<>();
        // Splits the query on & and each pair on =. Example: ?configKey=tempfile&id=abc gives
        // configKey tempfile and id abc; a value holding = is cut at it.
        for (String param : new URL(url).getQuery().split("&")) {
            query.put(param.split("=")[0], param.split("=")[1]);
        }
        return CacheFactory.getCommonCacheFactory().getTempFileCache().get(query.get("configKey"), query.get("id")).getInputStream();
    }

    /**
     * Builds the report's spread manager from a layout:
     * {"model":1,"page":{"Version":"V1"},"rowDims":["Entity"],"rows":[["E1"]],"colDims":["Account"],"cols":[["A1"]],
     * "areas":[{"range":[xStart,yStart,xEnd,yEnd],"startpoint":"x:y","rowDims":..,"rows":..,"colDims":..,"cols":..}]}
     */
    public static EbSpreadManager readLayout(String json) throws Exception {
        JsonNode layout = new ObjectMapper().readTree(json);
        // LinkedHashMap keeps the page dimensions in the layout's order.
        Map<String, PageViewDimMember> page = new LinkedHashMap<>();
        layout.path("page").fields().forEachRemaining(e -> page.put(e.getKey(), new PageViewDimMember(e.getValue().asText())));
        List<MultiAreaManager> areas = new ArrayList<>();
        // path gives a missing node for an absent key, and it iterates as empty, so a layout
        // without areas, rowDims, rows, colDims or cols reads as empty lists. range and model are
        // read with get, so both must be present.
        for (JsonNode area : layout.path("areas")) {
            JsonNode range = area.get("range");
            // range is read in the order xStart, yStart, xEnd, yEnd; for example [3,0,5,2] starts
            // at column 3, row 0.
            areas.add(new MultiAreaManager(texts(area.path("rowDims")), members(area.path("rows")), texts(area.path("colDims")),
                    members(area.path("cols")), new RangeModel(range.get(0).asInt(), range.get(1).asInt(), range.get(2).asInt(), range.get(3).asInt()),
                    area.path("startpoint").asText()));
        }
        return new EbSpreadManager(layout.get("model").asLong(), page, texts(layout.path("rowDims")), members(layout.path("rows")),
                texts(layout.path("colDims")), members(layout.path("cols")), areas);
    }

    private static List<String> texts(JsonNode array) {
        List<String> texts = new ArrayList<>();
        array.forEach(node -> texts.add(node.asText()));
        return texts;
    }

    private static List<List<CellDimMember>> members(JsonNode rows) {
        List<List<CellDimMember>> members = new ArrayList<>();
        rows.forEach(row -> {
            List<CellDimMember> cells = new ArrayList<>();
            // A JSON null becomes a null member and keeps the members after it at their positions:
            // rows [[null,"E1"]] under rowDims ["Version","Entity"] leaves E1 second, on Entity.
            row.forEach(node -> cells.add(node.isNull() ? null : new CellDimMember(node.asText())));
            members.add(cells);
        });
        return members;
    }

    /** The coloured cells of the report's sheet, as "row:col colour". */
    public static List<String> coloredCells(EbSpreadManager spreadManager) {
        // Only sheet 0 is read.
        ISheet sheet = spreadManager.getEbook().getSheet(0);
        List<String> cells = new ArrayList<>();
        // The bounds are inclusive, matching Sheet's last-index maxes.
        for (int row = 0; row <= sheet.getRealMaxRows(); row++) {
            for (int col = 0; col <= sheet.getRealMaxCols(); col++) {
                if (sheet.getECell(row, col).getBackColor() != null) {
                    // Cells are listed row by row and column by column within a row, e.g. "1:1
                    // #DEE6FC" before "2:2 #DEE6FC".
                    cells.add(row + ":" + col + " " + sheet.getECell(row, col).getBackColor());
                }
            }
        }
        return cells;
    }

    private static void mark(String layout) throws Exception {
        CellMarkerForAdjustDataColorController controller = new CellMarkerForAdjustDataColorController();
        EbSpreadManager spreadManager = readLayout(layout);
        controller.control(new SpreadStyleControlContext(spreadManager));
        coloredCells(spreadManager).forEach(cell -> System.out.println("cell " + cell));
        // The layout is read again, so the colours that control set on the first manager cannot
        // show in the areas that controlFix collects.
        FixSpreadStyleControlContext fixContext = new FixSpreadStyleControlContext(readLayout(layout));
        controller.controlFix(fixContext);
        System.out.println("areas styles: " + SerializationUtils.toJsonString(fixContext.getAreasStyles()));
    }
}
