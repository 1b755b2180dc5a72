-- The tables that the plug-ins read and write; entity x is table t_x, property path p is column f + p without '.' and '_'.
create table if not exists t_eb_member (fid bigint, fmodelid bigint, fdimension varchar(100), fviewid bigint, fnumber varchar(100), fparentid bigint);
create table if not exists t_eb_reporttemplate (fid bigint primary key, fname varchar(200), fmodelid bigint, fvarbaseforeb varchar(1), fdata varchar(100000));
create table if not exists t_eb_taskreftemplate (fid bigint, ftemplateid bigint);
create table if not exists t_eb_task (fid bigint primary key, ftasklistid bigint);
create table if not exists t_eb_taskprocess (ftaskid bigint, forgid bigint, forgviewid bigint);
create table if not exists t_eb_templateorg (fid bigint primary key, ftemplateid bigint, fschemeid bigint, forgid bigint, forgnumber varchar(100), fschemeorgviewid bigint);
-- Variable values of a task list for a template, or of a report scheme.
create table if not exists t_eb_reportvarvalue (fmodelid bigint, ftasklistid bigint, ftemplateid bigint, fschemeid bigint, fdimension varchar(100), fvar varchar(100), fmember varchar(100));
create table if not exists t_epm_model (fid bigint primary key, fshownumber varchar(100), freporttype varchar(20));
create table if not exists t_eb_businessmodel (fid bigint primary key, fnumber varchar(100), fmodel bigint);
-- The view of each dimension that a business model uses.
create table if not exists t_eb_businessmodelview (fbusinessmodelid bigint, fdimension varchar(100), fviewid bigint);
create table if not exists t_bos_user (fid bigint primary key, fnumber varchar(100));
create table if not exists t_eb_decomposescheme (fid bigint primary key, fnumber varchar(100), fname varchar(100), fmodel bigint,
    fenable varchar(1), fexplain varchar(500), fbizctrlrange bigint, freleaseorg bigint, frowsdata varchar(100000),
    fcreator bigint, fmodifier bigint, fcreatetime timestamp, fmodifytime timestamp);
create table if not exists t_eb_decomposeadjust (fid bigint primary key, fmodel bigint, fstate varchar(20), febdecomposeadjustsubtype varchar(20),
    fentity bigint, faccount bigint, fbudgetperiod bigint, fversion bigint, faudittrail bigint, fcurrency bigint, fdatatype bigint,
    fhashcode int, fdimensionjson varchar(2000));
