package DE.allevel.ad.logo.dialog;
