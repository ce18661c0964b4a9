package club.daltelio.baselibrary.statistic.pages
